/*
 * Home screen fragment that keeps one inflated view for its lifetime, loads the home artwork with
 * Glide, and routes taps on four blur buttons, a saved-images icon and a settings icon. A blur
 * button asks for storage permission, logs an event, stores its own view id in an activity-scoped
 * MyViewModel, then navigates to the image picker. The saved icon asks for the same permission,
 * shows an ad, and navigates to the image library once the ad shows or fails. isInit, set in
 * onCreateView, tells onViewCreated whether the view is new, so the home ad loads only on first
 * inflation. A back press exits the process only if it comes within two seconds of the previous
 * one.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.florent37.runtimepermission.PermissionResult
import com.github.florent37.runtimepermission.RuntimePermission
import com.github.florent37.runtimepermission.callbacks.AcceptedCallback
import com.github.florent37.runtimepermission.callbacks.DeniedCallback
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyViewModel
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R
import com.orhanobut.hawk.Hawk
import com.syneno.blurimage.common.AppConst
import com.syneno.blurimage.common.lastCliclTime
import com.syneno.blurimage.java.PhotorTool
import com.thekhaeng.pushdownanim.PushDownAnim
import com.bralavex.dialoglib.MyDialog
import com.bralavex.dialoglib.RateInterface
import com.volio.ads.AdCallback
import com.volio.ads.AdsController

import org.jetbrains.anko.backgroundDrawable

import kotlin.system.exitProcess

class FragmentHome_v2 : BaseFragmentNew(), View.OnClickListener {
    /**
     * Returned on every onCreateView after the first, so returning from the back stack reuses the
     * same view tree and its loaded images.
     */
    private var cachedView: View? = null
    /**
     * True only when the latest onCreateView inflated a new view; onViewCreated reads it right
     * after.
     */
    private var isInit = true
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        if (cachedView == null)
        {


            isInit = true
            cachedView = inflater.inflate(R.layout.fragment_home_v2, container, false)

        }
        else{
            // A reused view already holds its ad, so onViewCreated must skip loadAd.
            isInit = false
        }
        return cachedView


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hawk is set up here, before any Hawk.put in the rate callbacks can run.
        Hawk.init(requireContext()).build()
        initView()
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(R.id.auto_blur)).setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(R.id.quick_blur)).setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(R.id.shape_blur)).setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(R.id.tilt_shift_blur)).setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(R.id.ic_save_at_home)).setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(R.id.ic_setting_at_home)).setOnClickListener(this)
        if(isInit) loadAd()

    }
    private fun initView(){
        // The target is a ScrollView background, not an ImageView, so a CustomTarget assigns the
        // decoded drawable by hand.
        Glide.with(this)
            .load(R.drawable.home_v2)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    requireView().findViewById<ScrollView>(R.id.home_v2).backgroundDrawable = resource
                }

                // Nothing to clear, because the background drawable is left on the ScrollView.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })

        Glide.with(this)
            .load(R.drawable.name_app)
            .into(requireView().findViewById<ImageView>(R.id.imageView) )

        Glide.with(this)
            .load(R.drawable.rect1)
            .into(requireView().findViewById<ImageView>(R.id.auto_blur))

        Glide.with(this)
            .load(R.drawable.rect2)
            .into(requireView().findViewById<ImageView>(R.id.quick_blur))

        Glide.with(this)
            .load(R.drawable.rect3)
            .into(requireView().findViewById<ImageView>(R.id.shape_blur))

        Glide.with(this)
            .load(R.drawable.rect4)
            .into(requireView().findViewById<ImageView>(R.id.tilt_shift_blur))

    }
    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press always shows
     * the toast.
     */
    private var mBackPressed: Long = 0
    companion object {
        private const val TIME_INTERVAL = 2000 // # milliseconds, desired time passed between two back presses.
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Example: a press at 10000 stores 10000; a press at 11500 gives 12000 > 11500 and
                // exits; a press at 12500 instead shows the toast again and restarts the window.
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    exitProcess(0)
                } else {
                    Toast.makeText(
                        requireContext(),
                        "Press back again to exit",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Updated on every press, so the two-second window always counts from the press
                // just before.
                mBackPressed = System.currentTimeMillis()

            }
        }
        // Registered with this fragment as owner, so the callback is active only while the
        // fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this,onBackPressedCallback)

    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the dialog opens, so each time it is set the dialog shows on
        // one resume only.
        if (AppConst.isShowRateNew){
            AppConst.isShowRateNew=false
            AppConst.showRate=true
            MyDialog().showRateNew(context, object : RateInterface
            {
                override fun showRate()
                {
                    vLogEvent("Dialograte2_show")

                }

                // The feeling string chosen in the dialog is logged as a parameter of the
                // Dialograte2_feel event.
                override fun checkRate(checkRate: String)
                {
                    var bundle = Bundle()
                    bundle.putString("Dialograte2_feel", checkRate)
                    vLogEventParm("Dialograte2_feel", bundle)
                }

                override fun onRate()
                {
                    Hawk.put("isRate", true)
                }

                override fun onCancel()
                {
                }
            })
        }
    }
    private fun loadAd(){
        // Shows the "Home" placement inside the layout_ad container of the current view.
        AdsController.getInstance().loadAndShow("Home", layout_ad = requireView().findViewById<LinearLayout>(R.id.layout_ad))
    }
    private fun showDiaglogRate() {
        val view: View = layoutInflater.inflate(R.layout.dialog_rate_app, null)
        // context!! throws if the fragment is not attached when this runs.
        val dialog = com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyDialog(view, context!!).dialog
        dialog.show()

        val imageClose = view.findViewById<ImageView>(R.id.image_close_dialog)
        val imageDialog = view.findViewById<ImageView>(R.id.imageView5)

        Glide.with(this)
            .load(R.drawable.image_dialog_rate)
            .into(imageDialog)

        imageClose.setOnClickListener { v: View? ->
            dialog.dismiss()
        }
        val ratingBar = view.findViewById<RatingBar>(R.id.ratingBar)
        // A rating above 4 opens the store page and anything lower opens a feedback email; in both
        // cases the dialog closes and is_rate is stored.
        view.findViewById<View>(R.id.button_share_dialog).setOnClickListener { v: View? ->
            if (ratingBar.rating > 4) {
                goToRateApp()
            } else {
                clickFeedback()
            }
            dialog.dismiss()
            Hawk.put("is_rate", true)
        }
    }
    private fun goToRateApp() {
        try {
            // The market scheme targets an installed store app; if no activity can handle it, the
            // catch opens the same listing over HTTP instead.
            val uri = Uri.parse("market://details?id=" + requireContext().packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + requireContext().packageName)
                )
            )
        }
    }

    private fun clickFeedback() {
        // Sends to one fixed address with a set subject and an empty body.
        PhotorTool.sendEmailMoree(
            context,
            arrayOf("feedback@example.com"),
            "Feedback to Blur Photo",
            ""
        )
    }

    override fun onClick(v: View) {
        // Ignore clicks that come less than a second after the previous one
        if (SystemClock.elapsedRealtime() - lastCliclTime < 1000) {
            return
        }

        // Only accepted taps update the timestamp. Example: taps at 5000, 5800 and 6100 ms run the
        // first, drop the second (800 < 1000) and run the third (1100). The value is top-level, so
        // it outlives this fragment instance.
        lastCliclTime = SystemClock.elapsedRealtime()
        when(v.id){
            // All four blur buttons share this path; a denied permission does nothing, and the
            // button id reaches actionBlur through v.
            R.id.auto_blur,R.id.quick_blur,R.id.shape_blur,R.id.tilt_shift_blur-> RuntimePermission.askPermission(this@FragmentHome_v2,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                .onAccepted(AcceptedCallback { result: PermissionResult? ->
                 actionBlur(v)
                }).onDenied(DeniedCallback { result: PermissionResult? -> }).ask()

            R.id.ic_save_at_home ->
            {
                vLogEvent("Mainscreen2_Savedicon_clicked")
                // After the grant, the saved-image ad is shown with a 6-second timeout tied to
                // this lifecycle; navigation happens only in onAdShow or onAdFailToLoad, so close
                // and off callbacks do nothing.
                RuntimePermission.askPermission(
                    this@FragmentHome_v2,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                    .onAccepted(AcceptedCallback { result: PermissionResult? ->
                        AdsController.getInstance().loadAndShow("Home_Saved_Image",
                            true, getString(R.string.save_done_ad), lifecycle = lifecycle, timeout = 6000L, adCallback = object :
                                AdCallback {

                                override fun onAdShow(network: String, adtype: String) {

                                    Navigation.findNavController(v).navigate(R.id.action_fragmentHome_v2_to_imageLibFragment)
                                }

                                // Errors from navigate are swallowed, for example when the current
                                // destination no longer has this action because the user already
                                // left the screen.
                                override fun onAdFailToLoad(messageError: String?) {
                                    try {
                                        Navigation.findNavController(v).navigate(R.id.action_fragmentHome_v2_to_imageLibFragment)
                                    } catch (e: Exception) {
                                    }
                                }

                                override fun onAdClose(adType: String) {
                                }

                                override fun onAdOff() {
                                }

                            })
                    }).ask()


            }
            R.id.ic_setting_at_home ->
            {
                vLogEvent("Mainscreen2_Settingicon_clicked")
                Navigation.findNavController(v).navigate(R.id.action_fragmentHome_v2_to_settingFragment)
            }
        }
    }
    private fun actionBlur(v:View){
        // Stays empty only if the id matches none of the four buttons, which the when in onClick
        // rules out.
        var eventLog =""


        when(v.id){
            R.id.auto_blur -> eventLog ="Mainscreen2_Autoblurbtn_clicked"
            R.id.quick_blur -> eventLog ="Mainscreen2_Quickblurbtn_clicked"
            R.id.shape_blur -> eventLog ="Mainscreen2_Shapeblurbtn_clicked"
            R.id.tilt_shift_blur -> eventLog ="Mainscreen2_Tiltshiltbtn_clicked"
        }

        vLogEvent(eventLog)
        // The provider is keyed to lifecycleActivity, so any fragment asking the same activity
        // gets this same instance and can read the chosen feature.
        val model: MyViewModel =
            ViewModelProviders.of(lifecycleActivity!!).get(
                MyViewModel::class.java
            )
        // The feature is passed as the tapped button's view id, so the reader must compare against
        // those same R.id values.
        model.setFeature(v.id)
        try {
            // Navigation starts from the cached root view; the block is skipped if it is null, and
            // errors from navigate are swallowed so a late permission callback cannot crash.
            cachedView?.let {
                Navigation.findNavController(it).navigate(R.id.action_fragmentHome_v2_to_fragmentPickImage, null)
            }
        } catch (e: Exception) {
        }


    }

}
