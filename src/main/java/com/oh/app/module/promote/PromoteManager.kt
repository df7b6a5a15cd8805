package com.oh.app.module.promote

// The promotion screens' record: when one was last shown and how many times.
object PromoteManager {

    val storeName = "promote"
    val lastShownKey = "last_shown_time"
    val countKey = "shown_count"
}
