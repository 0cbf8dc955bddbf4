/*
 * Shows a splash screen with a spinning loader, tries to show the "Splash" ad, then moves to the
 * home screen. onViewCreated captures the NavController, starts the rotation and requests the ad.
 * The ad callbacks and onResume all lead into changeFragment. isADShow records that the ad either
 * appeared or failed, so a later onResume, such as on returning from the ad, also triggers
 * navigation. changeFragment navigates only while the splash is still the current destination, so
 * repeated calls after the first do nothing.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.bumptech.glide.Glide
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R
import com.syneno.blurimage.java.Lo
import com.volio.ads.AdCallback
import com.volio.ads.AdsController

class FragmentSplash_V2 : BaseFragmentNew()
{
    /**
     * Set when the ad shows or fails to load; onResume reads it to decide whether to leave the
     * splash.
     */
    private var isADShow: Boolean = false
    /**
     * Null until onViewCreated, so a changeFragment call before then does nothing.
     */
    private var mNavController: NavController? = null

    private val id_2 = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_splash__v2, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mNavController = Navigation.findNavController(view)
        vLogEvent("Splash2_Show")

        Glide.with(this)
            .load(R.drawable.sp_image)
            .into(requireView().findViewById<ImageView>(com.syneno.blurimage.R.id.bg_splash))

        animRotation()

        showAppOpenAd()

        // handle back press action
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // This callback is added after the one from onCreate. The dispatcher runs the most
            // recently added enabled callback, so back presses show this toast instead of going to
            // the silent callback.
            Toast.makeText(context, "Please wait a moment", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showAppOpenAd() {
        // The ad request is tied to this fragment's lifecycle. A failed load navigates at once. A
        // shown ad only hides the loader, leaving navigation to onAdClose or onResume.
        AdsController.instance.loadAndShow(
            "Splash", false, null, null, null, lifecycle, 15000,
            object : AdCallback {
                override fun onAdOff() {
                }

                override fun onAdFailToLoad(messageError: String?) {
                    isADShow = true
                    changeFragment()
                }

                override fun onAdShow(network: String, adtype: String) {
                    isADShow = true
                    requireView().findViewById<TextView>(com.syneno.blurimage.R.id.tv).visibility = View.INVISIBLE
                    // Stops the infinite rotation from animRotation; hiding the view alone would
                    // not stop it.
                    requireView().findViewById<ImageView>(com.syneno.blurimage.R.id.lav_walking).clearAnimation()
                    requireView().findViewById<ImageView>(com.syneno.blurimage.R.id.lav_walking).visibility = View.INVISIBLE
                }

                override fun onAdClose(adType: String) {
                    // If onResume also runs with isADShow set, the destination check in
                    // changeFragment makes whichever call comes second do nothing.
                    changeFragment()
                }
            }
        )
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Covers resuming after the ad screen covered this fragment, and any resume after a failed
        // load.
        if (isADShow) {
            changeFragment()
        }
    }

    override fun onStop() {
        super.onStop()
        Lo.d("dsk1", "onStop")
    }
    private fun animRotation() {
        // The pivot is 0.5 of the view's own width and height, so the icon spins about its centre.
        // It makes one 0→360° turn every 1000 ms at constant speed and repeats forever.
        val rotation = RotateAnimation(
            0.0f, 360.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        rotation.interpolator = LinearInterpolator()
        rotation.duration = 1000
        rotation.isFillEnabled = true
        rotation.repeatCount = Animation.INFINITE
        rotation.fillAfter = true
        requireView().findViewById<ImageView>(com.syneno.blurimage.R.id.lav_walking).startAnimation(rotation)
    }

    private fun changeFragment() {
        Lo.d("dsk1", "changeFragment")

        mNavController?.let {
            // After the first navigate the current destination is home, so a second call from
            // onAdClose or onResume skips navigation.
            if (mNavController!!.currentDestination!!.id == R.id.fragmentSplash_V2) {
                Lo.d("dsk1", "action changeFragment")
                it.navigate(R.id.action_fragmentSplash_V2_to_fragmentHome_v2)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Swallows back presses. The callback added later in onViewCreated takes precedence while
        // it is enabled.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // back presses are swallowed while the splash is shown
            }
        }
        requireActivity().getOnBackPressedDispatcher().addCallback(this,callback )
    }

}
