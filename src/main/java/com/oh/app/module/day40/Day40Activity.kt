package com.oh.app.module.day40

import android.os.Bundle
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.repositories.region.Region
import unnamed.StringDecoder

// The 40-day forecast of the region that Day40ForecastItem passes.
class Day40Activity : OhAppCompatActivity() {

    companion object {
        // The key Day40ForecastItem puts the region under (hidden there).
        val EXTRA_REGION: String = StringDecoder.decode("")
    }

    var region: Region? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        region = intent?.getParcelableExtra(EXTRA_REGION)
    }
}
