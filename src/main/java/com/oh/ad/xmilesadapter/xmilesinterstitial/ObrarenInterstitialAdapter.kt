/*
 * Loads an interstitial ad through the scene-ad SDK's AdWorker and turns its listener callbacks
 * into calls on the base adapter's notify methods and on per-ad proxies. loadImpl checks that the
 * SDK is ready, builds a request from the placement id, stores the new worker in adWorker and
 * starts the load. When the load succeeds, the worker moves out of the field into a single
 * XmilesInterstitialAd held in proxies. Later click, close, show and failure events are forwarded
 * to that proxy on the main thread. destroy releases a worker only while the field still holds it.
 */
package com.oh.ad.xmilesadapter.xmilesinterstitial

import android.app.Activity
import android.view.ViewGroup

import com.oh.ad.core.analytics.OhAdAnalytics
import com.oh.ad.core.base.OhAdError
import com.obraren.sceneadsdk.adcore.ad.listener.SimpleAdListener
import com.obraren.sceneadsdk.adcore.core.AdWorker
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest

import unnamed.AdAdapterConfig
import unnamed.AdLogger
import unnamed.AppContext
import unnamed.BaseInterstitialAdapter
import unnamed.SdkState
import unnamed.StringDecoder
import unnamed.XmilesInterstitialAd
import unnamed.runOnMain

class ObrarenInterstitialAdapter(adAdapterConfig: AdAdapterConfig) : BaseInterstitialAdapter(adAdapterConfig) {

    companion object {
        @JvmField
        val TAG = StringDecoder.decode("")
    }

    @JvmField
    var adWorker: AdWorker? = null
    @JvmField
    val proxies = ArrayList<XmilesInterstitialAd>()

    override fun loadImpl(adType: Int, activity: Activity?, container: ViewGroup?) {
        AdLogger.d(TAG, StringDecoder.decode("") + adType)

        // If the SDK is not ready, debug builds fail fast with an exception; other builds report a
        // failure and return before any worker is created.
        if (!SdkState.isReady) {
            if (AdLogger.isDebugEnabled()) {
                throw RuntimeException(StringDecoder.decode(""))
            } else {
                notifyFailure(7, OhAdError.fromCodeAndMessage(110001, StringDecoder.decode("")))
                return
            }
        }

        // The context comes from the activity first, then the container's context, then the
        // application context.
        val appContext = activity ?: container?.context ?: AppContext.context
        val request = SceneAdRequest(adAdapterConfig.placementId)
        // Each callback wraps its work in runOnMain, so in this class proxies is changed and read
        // only inside those blocks.
        val adWorker = AdWorker(appContext, request, null, object : SimpleAdListener() {
            override fun onAdLoaded() {
                AdLogger.d(StringDecoder.decode(""), StringDecoder.decode(""))

                runOnMain {
                    // The loaded worker is handed over to a single ad proxy
                    val cur = this@ObrarenInterstitialAdapter.adWorker.also {
                        this@ObrarenInterstitialAdapter.adWorker = null
                    }
                    val list = if (cur != null) {
                        listOf(XmilesInterstitialAd(adAdapterConfig, cur))
                    } else {
                        emptyList()
                    }
                    // Replacing the contents drops proxies from an earlier load, so later events
                    // reach only the newest ad; an empty list means later events reach no one.
                    proxies.clear()
                    proxies.addAll(list)

                    if (list.isEmpty()) {
                        notifyFailure(7, OhAdError.fromCodeAndMessage(13001, StringDecoder.decode("")))
                    } else {
                        notifyLoaded(list)
                    }
                }
            }

            override fun onAdFailed(message: String?) {
                AdLogger.d(StringDecoder.decode(""), StringDecoder.decode("") + message)

                runOnMain {
                    // The adapter-level failure goes out first, then any proxy from an earlier
                    // load also gets performAdFailed; on a first load proxies is empty, so only
                    // notifyFailure runs.
                    notifyFailure(7, OhAdError.fromCodeAndMessage(12006, StringDecoder.decode("") + message))
                    proxies.forEach {
                        AdLogger.d(TAG, StringDecoder.decode("") + message)
                        runOnMain { it.performAdFailed(OhAdError.fromCode(12006)) }
                    }
                }
                // This runs right away rather than on the main thread, and logs an empty string
                // when the message is null.
                OhAdAnalytics.logEvent3rdError(adAdapterConfig, message ?: "")
            }

            override fun onAdClicked() {
                runOnMain {
                    proxies.forEach {
                        AdLogger.d(TAG, StringDecoder.decode(""))
                        runOnMain { it.performAdClicked() }
                    }
                }
            }

            override fun onAdClosed() {
                runOnMain {
                    proxies.forEach {
                        AdLogger.d(TAG, StringDecoder.decode(""))
                        runOnMain { it.performAdClosed() }
                    }
                }
            }

            override fun onAdShowFailed() {
                runOnMain {
                    proxies.forEach {
                        AdLogger.d(TAG, StringDecoder.decode(""))
                        runOnMain { it.performAdFailed(OhAdError.fromCode(12006)) }
                    }
                }
            }

            override fun onAdShowed() {
                runOnMain {
                    proxies.forEach {
                        AdLogger.d(TAG, StringDecoder.decode(""))
                        runOnMain { it.performAdShowed() }
                    }
                }
            }

            // Skipped and finished video events are only logged; no proxy method is called for
            // them.
            override fun onSkippedVideo() {
                runOnMain {
                    proxies.forEach {
                        AdLogger.d(TAG, StringDecoder.decode(""))
                    }
                }
            }

            override fun onVideoFinish() {
                runOnMain {
                    proxies.forEach {
                        AdLogger.d(TAG, StringDecoder.decode(""))
                    }
                }
            }
        })
        // The field is set before load() is called, so destroy can release a worker whose
        // callbacks have not arrived yet.
        this.adWorker = adWorker
        adWorker.load()
    }

    override fun destroy() {
        adWorker?.destroy()
        adWorker = null
    }
}
