// Stand-in for BannerViewPager (com.zhpan.bannerview), which no registry serves: a plain pager of the adapter's pages.
package com.zhpan.bannerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

class BannerViewPager<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    fun interface OnPageClickListener {
        fun onPageClick(clickedView: View, position: Int)
    }

    private val viewPager = ViewPager2(context)
    private var adapter: BaseBannerAdapter<T>? = null
    private var revealWidth = 0

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setAdapter(adapter: BaseBannerAdapter<T>): BannerViewPager<T> = apply { this.adapter = adapter }

    fun setPageMargin(margin: Int): BannerViewPager<T> =
        apply { viewPager.setPageTransformer(MarginPageTransformer(margin)) }

    fun setRevealWidth(width: Int): BannerViewPager<T> = apply { revealWidth = width }

    fun setPageStyle(style: Int): BannerViewPager<T> = this

    fun removeDefaultPageTransformer() = viewPager.setPageTransformer(null)

    /**
     * Ignored too, as this stub draws no indicator, unlike the library, which shows or hides its
     * indicator.
     */
    fun setIndicatorVisibility(visibility: Int): BannerViewPager<T> = this

    /**
     * Ignored, so pages never turn on their own; the library's pager auto-plays when this is true.
     */
    fun setAutoPlay(autoPlay: Boolean): BannerViewPager<T> = this

    fun create() {
        (viewPager.getChildAt(0) as RecyclerView).apply {
            setPadding(revealWidth, 0, revealWidth, 0)
            clipToPadding = false
        }
        viewPager.adapter = adapter
    }

    fun refreshData(list: List<T>) = adapter?.setData(list)

    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) =
        viewPager.registerOnPageChangeCallback(callback)

    fun setOnPageClickListener(listener: OnPageClickListener): BannerViewPager<T> =
        apply { adapter?.pageClickListener = listener }
}
