/*
 * Checks that the home screen widget shows the balance and cashback values stored in preferences,
 * and that MainActivity.updateWidget redraws it after they change.
 */
package com.ixritec.common.gui.widget

import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.TextView
import com.ixritec.common.SignedIn
import com.ixritec.common.R
import com.ixritec.common.gui.activities.MainActivity
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.preferences.UserPreferences
import com.ixritec.common.util.shortCurrencyTextStr
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GldWidgetProviderTest {
    @Test
    fun drawsTheStoredValuesAndRedrawsOnUpdateWidget() {
        val widgets = shadowOf(AppWidgetManager.getInstance(SignedIn.app))
        UserPreferences.balanceStr.putString("12.50")
        // -1 for both cashback counts hides the cashback row.
        Preferences.cashbackCount.putInt(-1)
        Preferences.cashbackTotalCount.putInt(-1)
        // Robolectric's createWidget runs the provider's update at once, so the first values are
        // drawn with no other trigger.
        val id = widgets.createWidget(GldWidgetProvider::class.java, R.layout.widget_layout)
        // getViewFor gives the latest drawn view, so each read sees the last update.
        val text = { viewId: Int -> widgets.getViewFor(id).findViewById<TextView>(viewId).text.toString() }
        assertEquals("12.50 ${shortCurrencyTextStr()}", text(R.id.widget_balance_tv))
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById<View>(R.id.widget_cashback_ll).visibility)

        UserPreferences.balanceStr.putString("20.00")
        Preferences.cashbackCount.putInt(2)
        Preferences.cashbackTotalCount.putInt(5)
        Robolectric.buildActivity(MainActivity::class.java).get().updateWidget()
        SignedIn.waitFor { text(R.id.widget_balance_tv) == "20.00 ${shortCurrencyTextStr()}" }
        // Cashback reads count/total: 2 and 5 give 2/5, and the row shows again.
        assertEquals("2/5", text(R.id.widget_cashback_tv))
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById<View>(R.id.widget_cashback_ll).visibility)
    }
}
