/*
 * Plain JUnit tests of UserProfile.updateFromResponse on responses parsed with Gson, covering
 * absent fields and the pay system list.
 */
package com.ixritec.common.util.models

import com.google.gson.Gson
import com.ixritec.common.network.models.profile.UserResponseDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UserProfileTest {
    private fun response(json: String) = Gson().fromJson(json, UserResponseDto::class.java)

    @Test
    fun missingFieldsKeepTheirValuesAndNoPaySystemIdPicksTheFirst() {
        val profile = UserProfile().apply { gainedStr = "1.00"; gainedRefStr = "2.00"; minSumStr = "50.0" }
        // No paySystemId is given, so psId is the first listed pay system, 4; the absent sums keep
        // the values set above.
        assertTrue(profile.updateFromResponse(response("""{"user": {"id": 3, "userId": "INV3"}, "ps": [{"id": 4}, {"id": 5}]}""")))
        assertEquals(listOf("1.00", "2.00", "50.0", "3", "INV3", 4L),
            listOf(profile.gainedStr, profile.gainedRefStr, profile.minSumStr, profile.userId, profile.refCode, profile.psId))
        assertEquals(2, profile.paySystemList!!.size)
    }

    @Test
    fun anEmptyPaySystemListFailsTheUpdate() {
        val profile = UserProfile()
        // An empty ps list makes the update return false, yet the user id and paySystemId 9 are
        // still taken and the list stays null.
        assertFalse(profile.updateFromResponse(response("""{"user": {"id": 3, "paySystemId": 9}, "ps": []}""")))
        assertEquals("3" to 9L, profile.userId to profile.psId)
        assertNull(profile.paySystemList)
    }
}
