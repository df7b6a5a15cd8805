// Stand-in for the app maker's express (native banner) ad view: it shows a plain placeholder, nothing is fetched.
package com.oh.ad.core.expressad

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class OhExpressAdView(context: Context, val placementId: String) : FrameLayout(context) {

    interface OhExpressAdViewListener {
        fun onAdLoaded(adView: OhExpressAdView)

        fun onAdClicked(adView: OhExpressAdView)
    }

    private var listener: OhExpressAdViewListener? = null
    private var destroyed = false

    fun setExpressAdViewListener(listener: OhExpressAdViewListener) {
        this.listener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (destroyed || childCount > 0) return
        addView(TextView(context).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            minHeight = (resources.displayMetrics.density * 60).toInt()
            setBackgroundColor(Color.LTGRAY)
            setOnClickListener { listener?.onAdClicked(this@OhExpressAdView) }
        })
        listener?.onAdLoaded(this)
    }

    fun destroy() {
        destroyed = true
        listener = null
        removeAllViews()
    }
}
