package com.oh.app.module.location

object UpdateWeatherDataCallback : ()->Unit {
    override fun invoke() {
        // Nothing to do
    }
}
