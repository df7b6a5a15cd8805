package com.oh.app.module.location

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View

// The mark of the locating dialogs: it pulses while it is shown, until stopAnimation().
class LocatingView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val pulse = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0.3f).apply {
        duration = 600L
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pulse.start()
    }

    override fun onDetachedFromWindow() {
        pulse.cancel()
        super.onDetachedFromWindow()
    }

    fun stopAnimation() {
        pulse.cancel()
        alpha = 1f
    }
}
