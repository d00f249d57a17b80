/*
 * Checks BString's money texts, which take sums in hundredths and print whole units. A balance is
 * truncated. The remaining sum is the minimum less the balance and drops to 0 rather than going
 * negative. A missing balance or an unparsable minimum yields null.
 */
package com.ixritec.common.config

import com.ixritec.common.R
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.models.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BStringTest {
    private fun profile(balance: Long?, minSum: String?) = UserProfile().apply { this.balance = balance; minSumStr = minSum }

    @Test
    fun balanceAndRemainingAreWholeUnitsOfHundredths() {
        // 12345 hundredths is 123.45, which prints as 123.
        assertEquals("123", BString.accountBalanceString(profile(12345, null)))
        assertNull(BString.accountBalanceString(profile(null, "100")))
        val label = R.string.account_remaining_label.asString()
        // 500 hundredths is 5, so 100 - 5 leaves 95; in the next case 80 already exceeds 50,
        // giving 0 instead of -30.
        assertEquals("$label 95", BString.accountRemainingString(profile(500, "100.0")))
        assertEquals("$label 0", BString.accountRemainingString(profile(8000, "50")))
        assertNull(BString.accountRemainingString(profile(500, "none")))
    }

    @Test
    fun shareTextGivesTheBonusInWholeUnits() {
        // 1099 hundredths is 10.99, cut to 10 whole units.
        val text = BString.shareTextString("INV1", 1099)
        assertTrue(text.contains("INV1") && text.contains(10.fullCurrencyStr()))
        assertFalse(text.contains("10.99"))
    }
}
