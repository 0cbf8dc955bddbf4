/*
 * Base fragment that gives its subclasses an ad step and analytics logging. checkShowAd(done)
 * shows the "Crop_image_done" placement through AdsController and funnels all four ad callbacks
 * into a single continuation. vLogEvent and vLogEventParm point MainActivity's shared
 * FirebaseAnalytics field at an instance built from this fragment's context, then log through it.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.syneno.blurimage.activity.MainActivity
import com.syneno.blurimage.interfaces.PreloadAdCallback
import com.volio.ads.AdCallback
import com.volio.ads.AdsController

open class BaseFragmentNew: Fragment() {

    /**
     * The activity this fragment is attached to, or null when it is not attached.
     */
    val lifecycleActivity: FragmentActivity?
        get() = activity

    fun loadBanner(id:String){

    }
    fun checkShowAd(preloadAdCallback: PreloadAdCallback){

    }
    /**
     * done runs once, on the first of ad show, close, load failure and ads-off, so the caller
     * continues however the ad ends.
     */
    fun checkShowAd(done: () -> Unit) {
        var isDone = false
        // once reads and sets the local isDone flag, so if the ad reports show and then close,
        // done runs on show and the later close call does nothing.
        val once = { if (!isDone) { isDone = true; done() } }

        // Uses the same placement name that FragmentCropImage passes to loadAndShow after a crop.
        AdsController.getInstance().show(
            "Crop_image_done",
            null, null, null, null,
            null, 0,
            object : AdCallback {
                override fun onAdShow(network: String, adtype: String) {
                    once()
                }

                override fun onAdClose(adType: String) {
                    once()

                }

                override fun onAdFailToLoad(messageError: String?) {
                    once()

                }

                override fun onAdOff() {
                    once()

                }
            }
        )
    }

    open fun vLogEvent(event: String?) {
        // A null event name returns without touching analytics.
        event ?: return
        // The instance is fetched again on every call and stored in the static MainActivity field,
        // so other code reading that field sees the one set here.
        MainActivity.firebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }!!
        MainActivity.firebaseAnalytics.logEvent(event, Bundle())
    }

    /**
     * Same as vLogEvent, but logs the caller's bundle as the event parameters instead of an empty
     * one.
     */
    open fun vLogEventParm(event: String?, bundle: Bundle) {
        event ?: return
        MainActivity.firebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }!!
        MainActivity.firebaseAnalytics.logEvent(event, bundle)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }


}
