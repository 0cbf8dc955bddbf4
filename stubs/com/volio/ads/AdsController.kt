// Stand-in for the ad service com.volio.ads.AdsController (not served). There is no ad network
// here, so every loadAndShow/show reports onAdFailToLoad on the main looper and the caller goes on.
package com.volio.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle

class AdsController private constructor() {
    companion object {
        @JvmField
        val instance = AdsController()

        @JvmStatic
        fun getInstance() = instance

        fun init(context: Context, isDebug: Boolean, adIds: List<String>, packageName: String,
                 jsonPaths: List<String>, lifecycle: Lifecycle) {
            // No ad network to configure here.
        }
    }

    fun setPremium(premium: Boolean) {
        // Nothing to switch off: no ad is ever shown.
    }

    fun loadAndShow(spaceName: String, isKeepScreen: Boolean = false, adId: String? = null,
                    layout_ad: ViewGroup? = null, layoutLoading: View? = null, lifecycle: Lifecycle? = null,
                    timeout: Long? = null, adCallback: AdCallback? = null) {
        fail(spaceName, lifecycle, adCallback)
    }

    fun show(spaceName: String, spaceNameReload: String? = null, adId: String? = null,
             layout_ad: ViewGroup? = null, layoutLoading: View? = null, lifecycle: Lifecycle? = null,
             timeout: Long? = null, adCallback: AdCallback? = null) {
        fail(spaceName, lifecycle, adCallback)
    }

    private fun fail(spaceName: String, lifecycle: Lifecycle?, adCallback: AdCallback?) {
        Handler(Looper.getMainLooper()).post {
            // A screen that is gone gets no answer, as an ad bound to its lifecycle would give none.
            if (lifecycle?.currentState != Lifecycle.State.DESTROYED) {
                adCallback?.onAdFailToLoad("no ad network for $spaceName")
            }
        }
    }
}
