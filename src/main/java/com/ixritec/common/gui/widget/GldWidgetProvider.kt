/*
 * Draws the home-screen widget from stored preferences: the balance with its short currency text,
 * and a cashback row that is shown only when both counts are valid. onReceive lets the platform
 * handler run first. On DATA_CHANGED it then collects the ids of every placed instance and calls
 * onUpdate itself. onUpdate builds one RemoteViews, fills in its texts, visibility and tap
 * intents, and pushes it to all the given ids.
 */
package com.ixritec.common.gui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.ixritec.common.R
import com.ixritec.common.gui.activities.MainActivity
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.preferences.UserPreferences
import com.ixritec.common.util.shortCurrencyTextStr

/**
 * Home-screen widget with the stored balance and cashback progress; updateWidget's
 * DATA_CHANGED broadcast redraws every placed instance.
 */
class GldWidgetProvider : AppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        // AppWidgetProvider's own handler dispatches the standard widget broadcasts; DATA_CHANGED
        // is not one of them, so it is checked below.
        super.onReceive(context, intent)
        if (intent.action == DATA_CHANGED) {
            val manager = AppWidgetManager.getInstance(context)
            onUpdate(context, manager, manager.getAppWidgetIds(ComponentName(context, GldWidgetProvider::class.java)))
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.widget_layout)
        views.setTextViewText(R.id.widget_balance_tv, "${UserPreferences.balanceStr.getString()} ${shortCurrencyTextStr()}")
        // The cashback fragment stores -1 for both counts while no cashback is running.
        val count = Preferences.cashbackCount.getInt() ?: -1
        val total = Preferences.cashbackTotalCount.getInt() ?: -1
        // The row shows when count is 0 or more and total is above 0: count 0 with total 5 shows
        // "0/5", while total 0 or count -1 hides it.
        views.setViewVisibility(R.id.widget_cashback_ll, if (count >= 0 && total > 0) View.VISIBLE else View.GONE)
        views.setTextViewText(R.id.widget_cashback_tv, "$count/$total")

        // Distinct request codes keep the two PendingIntents apart, because intents that compare
        // equal under the same code share one PendingIntent.
        views.setOnClickPendingIntent(R.id.widget_balance_ll, activityIntent(context, 0, MainActivity.getMainIntent(context)))
        views.setOnClickPendingIntent(R.id.widget_cashback_ll, activityIntent(context, 1, MainActivity.getCashbackIntent(context)))
        appWidgetManager.updateAppWidget(appWidgetIds, views)
    }

    private fun activityIntent(context: Context, requestCode: Int, intent: Intent): PendingIntent =
        PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    companion object {
        const val DATA_CHANGED = "gui.widget.DATA_CHANGED"
    }
}
