/*
 * Handles the result of saving a view as a bitmap. On a successful save it loads and shows the
 * "Edit_done" ad, tied to the fragment's lifecycle, and then passes the saved path to the
 * fragment's nextGift. A failed save does nothing.
 */
package com.syneno.blurimage.fragment

import android.os.Handler
import com.syneno.blurimage.R
import com.syneno.blurimage.java.ViewToBitmap
import com.volio.ads.AdCallback
import com.volio.ads.AdsController

internal class ClickSaveResultListener(private val fragment: BlurFragment) :
    ViewToBitmap.OnSaveResultListener {
    override fun onSaveResult(saved: Boolean, path: String?) {
        if (saved) {


            AdsController.getInstance()
                .loadAndShow(
                    "Edit_done",
                    adId = fragment.getString(R.string.save_done_ad),
                    lifecycle = fragment.lifecycle,
                    adCallback = object : AdCallback {
                        override fun onAdShow(network: String, adtype: String) {
                            // After the ad shows, nextGift runs 500 ms later on a Handler bound to
                            // the current thread's looper. The path is expected to be non-null
                            // whenever saved is true.
                            Handler().postDelayed({
                                fragment.nextGift(path!!)
                            }, 500)

                        }

                        override fun onAdClose(adType: String) {
                        }

                        override fun onAdFailToLoad(messageError: String?) {
                            // If the ad fails to load, the flow continues at once, so the user
                            // isn't left waiting.
                            fragment.nextGift(path!!)
                        }

                        override fun onAdOff() {
                        }
                    })
        }
    }

}
