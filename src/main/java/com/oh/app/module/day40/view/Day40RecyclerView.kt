/*
 * A RecyclerView that never claims touch events from its children, so gestures reach child views
 * first and scrolling starts only from touches they leave unconsumed.
 */
package com.oh.app.module.day40.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class Day40RecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        return false
    }
}
