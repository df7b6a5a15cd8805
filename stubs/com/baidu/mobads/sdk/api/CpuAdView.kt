// Stand-in for Baidu's content feed view (Baidu mobads SDK), which no registry serves: a plain placeholder, nothing fetched.
package com.baidu.mobads.sdk.api

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.KeyEvent
import android.widget.RelativeLayout
import android.widget.TextView

class CpuAdView @JvmOverloads constructor(
    context: Context,
    appId: String,
    channelId: Int,
    param: CPUWebAdRequestParam,
    private var listener: CpuAdViewInternalStatusListener? = null
) : RelativeLayout(context) {

    interface CpuAdViewInternalStatusListener {
        fun onAdClick()

        fun loadDataError(message: String?)

        fun onAdImpression(message: String?)

        fun onContentClick()

        fun onContentImpression(message: String?)

        fun onLpContentStatus(map: MutableMap<String, Any>?)

        fun onExitLp()
    }

    /**
     * Adds a grey placeholder once and reports an impression at once; Baidu's view loads the feed
     * over the network and reports later.
     */
    fun requestData() {
        if (childCount == 0) {
            addView(TextView(context).apply {
                text = "Baidu feed"
                gravity = Gravity.CENTER
                minHeight = (resources.displayMetrics.density * 120).toInt()
                setBackgroundColor(Color.LTGRAY)
                setOnClickListener { listener?.onContentClick() }
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        listener?.onContentImpression(null)
    }

    fun onKeyBackDown(keyCode: Int, event: KeyEvent?): Boolean = false

    fun onPause() {
    }

    fun onResume() {
    }

    fun onDestroy() {
        listener = null
        removeAllViews()
    }
}
