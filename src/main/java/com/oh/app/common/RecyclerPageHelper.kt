package com.oh.app.common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Tells which page of a paged (snapping) list is on show once a scroll settles.
class RecyclerPageHelper {

    var onPageSelectedListener: OnPageSelectedListener? = null
    private var currentPage = 0

    fun attach(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }
                val page = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
                    ?: RecyclerView.NO_POSITION
                if (page != RecyclerView.NO_POSITION && page != currentPage) {
                    currentPage = page
                    onPageSelectedListener?.onPageSelected(page)
                }
            }
        })
    }

    interface OnPageSelectedListener {
        fun onPageSelected(i: Int)
    }
}
