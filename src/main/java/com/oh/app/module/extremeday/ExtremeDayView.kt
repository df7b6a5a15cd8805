/*
 * Builds an ExtremeDayCardView when the feature is enabled, the cache was updated within the last
 * day, no dismissal is recorded and no widget city reports a positive count. It then swaps that
 * card in for any card it already holds. The check runs once, from the constructor.
 */
package com.oh.app.module.extremeday

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.widget.LinearLayout
import unnamed.DismissState
import unnamed.ExtremeDayCache
import unnamed.ExtremeDayCardView
import unnamed.ExtremeDayFeature
import unnamed.WidgetData
import unnamed.WidgetDataProvider

class ExtremeDayView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        updateExtremeView()
    }

    private fun updateExtremeView() {
        val ctx = context
        // The card is only built for data from the last day, when not dismissed and while no id has a positive count
        val extremeDayCardView = run {
            var result: ExtremeDayCardView? = null
            if (ExtremeDayFeature.isEnabled) {
                ExtremeDayCache.refresh()
                val lastUpdateTime = ExtremeDayCache.lastUpdateTime
                // For example, a cache last updated 25 hours ago exceeds DAY_IN_MILLIS, so no card
                // is built.
                if (System.currentTimeMillis() - lastUpdateTime > DateUtils.DAY_IN_MILLIS || DismissState.hasDismiss) {
                    return@run result
                }
                for (id in WidgetData.getCityIds()) {
                    if (WidgetDataProvider[id].count(ctx) > 0) {
                        return@run result
                    }
                }
                result = ExtremeDayCardView(ctx)
            }
            return@run result
        } ?: return
        var oldView: ExtremeDayCardView? = null
        // Only the last card found is kept, so only that one is removed.
        for (index in 0 until childCount) {
            (getChildAt(index) as? ExtremeDayCardView)?.also {
                oldView = it
            }
        }
        if (oldView != null) {
            removeView(oldView)
        }
        addView(extremeDayCardView)
    }
}
