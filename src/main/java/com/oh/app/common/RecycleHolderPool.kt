package com.oh.app.common

import androidx.recyclerview.widget.RecyclerView

// One view holder pool that the main screen's lists share.
object RecycleHolderPool {

    val pool = RecyclerView.RecycledViewPool()

    fun getInstance(): RecycleHolderPool = this
}
