package com.oh.pmt.daemon

import android.app.Service
import android.content.Intent
import android.os.IBinder

// Stands in for a keep-alive service of the app maker's daemon library, which no registry serves: it only runs.
class BaseService2 : Service() {

    override fun onBind(intent: Intent?): IBinder? = null
}
