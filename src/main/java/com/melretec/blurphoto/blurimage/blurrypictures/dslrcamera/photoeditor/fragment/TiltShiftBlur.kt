/*
 * Shows the tilt-shift blur editor: the cropped bitmap from the shared MyViewModel is fitted to
 * the measured result container, compressed to that size on a short-lived background thread, and
 * handed to a TiltShiftBlur object from com.syneno.blurimage.blur that draws on the result views.
 * Layout measurement in onResume drives loadImage, then compress, then loadTS, which builds the
 * blur object once per view and only swaps its bitmap on later passes. The mode tabs, the seek bar
 * and the style list act on that shared blur object and do nothing while it is still null, and the
 * color list is wired to it once it exists. Done captures the result container into the view model
 * and moves on to the save screen around an interstitial ad.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.Feature
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.LoadBitmapFromView
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyTextPaint
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyViewModel
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter.AdapterStyle
import com.syneno.blurimage.common.AppConst
import com.syneno.blurimage.common.hide
import com.syneno.blurimage.common.lastCliclTime
import com.syneno.blurimage.common.show
import com.syneno.blurimage.java.PhotorTool
import com.volio.ads.AdCallback
import com.volio.ads.AdsController
import com.zxy.tiny.Tiny
import com.zxy.tiny.callback.BitmapCallback
import kotlinx.android.synthetic.main.fragment_tilt_shift_blur.*

import java.util.Locale

import kotlin.math.roundToInt

/**
 * Fragment that implements View.OnClickListener itself for the Done and cancel buttons wired in
 * saveImage.
 */
class TiltShiftBlur : BaseFragmentNew(), View.OnClickListener {
    /**
     * Display-sized bitmap made by compress (Tiny's output, or a scaled copy of bm if Tiny fails);
     * given to the blur object and swapped in on later layout passes.
     */
    private var originalBitmap: Bitmap? = null
    /**
     * Mutable copy of originalBitmap made in compress and passed to the blur object's constructor
     * alongside it.
     */
    private var firstBitmap: Bitmap? = null
    /**
     * Cropped source bitmap delivered by the view model observer; loadImage returns early while it
     * is still null.
     */
    private var bm: Bitmap? = null
    /**
     * Measured size of the result container, captured in onResume's layout callback and used as
     * the box the image is fitted into.
     */
    private var parentWidth = 0
    private var parentHeight = 0
    /**
     * Shared blur object, null until loadBitmapTiltShift runs; every control that uses it checks
     * for null first.
     */
    private var tiltShiftBlur: com.syneno.blurimage.blur.TiltShiftBlur? = null
    /**
     * Index of the last tapped style; only 0 lets the opacity panel open.
     */
    var stylePosition = 0
    /**
     * Makes loadTS build the blur object once per view; reset in onViewCreated so a recreated view
     * gets a new object.
     */
    private var isLoadTilt = false
    /**
     * Reused for every compress call; loadImage overwrites its config and target size before each
     * run.
     */
    private var compressOptions: Tiny.BitmapCompressOptions = Tiny.BitmapCompressOptions()
    /**
     * Fitted display size recorded by loadImage.
     */
    private var bitmapWidth = 0
    private var bitmapHeight = 0
    val feature = Feature()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tilt_shift_blur, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadBanner()
        vLogEvent("Tiltshiftedit2_Show")
        isLoadTilt = false
        MyTextPaint().TextPaint(
            getString(R.string.tilt_shift_blur),
            view.findViewById(R.id.tv_feature),
            intArrayOf(
                Color.parseColor("#28C6E5"),
                Color.parseColor("#40F1CA")
            )
        )
        // Observing with viewLifecycleOwner ties delivery to this view; the bitmap is only stored
        // here, and drawing waits for the layout callback in onResume.
        ViewModelProviders.of(lifecycleActivity!!).get(MyViewModel::class.java).getImageCrop().observe(
            viewLifecycleOwner,
            Observer<Bitmap> {
                bm = it
            })
        // Replaces the title text just handed to MyTextPaint with its uppercase form in the
        // default locale.
        view.findViewById<TextView>(R.id.tv_feature).text =
            getString(R.string.tilt_shift_blur).uppercase(Locale.getDefault())
        loadNav()
        chooseModeTiltshift()
        changeOpacity()
        changeType()
        saveImage()
        loadRCV()
    }

    /**
     * Banner in layout_ad: a shown ad hides the loading label, and a failed load hides the whole
     * ad frame.
     */
    private fun loadBanner() {
        AdsController.getInstance().loadAndShow(
            "Edit",
            false,
            null,
            requireView().findViewById<LinearLayout>(R.id.layout_ad),
            null,
            null,
            null,
            object : AdCallback {
                override fun onAdShow(network: String, adtype: String) {
                    view?.findViewById<TextView>(R.id.txt_loading)?.visibility = View.GONE
                }

                override fun onAdFailToLoad(messageError: String?) {
                    view?.findViewById<RelativeLayout>(R.id.frame_ad)?.visibility = View.GONE
                }

                override fun onAdClose(adType: String) {
                }

                override fun onAdOff() {
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as owner, so it only acts while the fragment is started.
        // In style mode back behaves like tapping Done, which leaves the style list; otherwise it
        // asks before leaving.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
                if(requireView().findViewById<LinearLayout>(R.id.layout_style).visibility == View.VISIBLE){
                    // Goes through onClick, so the one-second click debounce applies and a back
                    // press right after another click does nothing.
                    requireView().findViewById<TextView>(R.id.tv_done).performClick()
                }else{
                    showDialogBack()
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * Exit confirmation: Yes pops the back stack only from inside the block given to checkShowAd,
     * and No just closes the dialog.
     */
    private fun showDialogBack(){
        vLogEvent("Dialogexíthiftblur2_show")
        AlertDialog.Builder(requireContext())
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(getString(R.string.exit_editor))
            .setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, which ->
                vLogEvent("Dialogexíthiftblur2_Yes_clicked")
                dialog.dismiss()
                checkShowAd {
                    findNavController(requireView()).popBackStack()
                }
            })
            .setNegativeButton("No", DialogInterface.OnClickListener { dialog, which ->
                vLogEvent("Dialogexíthiftblur2_No_clicked")
                dialog.dismiss()
            }).create().show()
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onResume() {
        super.onResume()
        // Each resume adds a one-shot listener that removes itself on the first layout pass, so
        // every resume re-measures the container and reruns loadImage.
        image_result_tiltshift.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                PhotorTool.removeGlobalOnLayoutListener(image_result_tiltshift, this)
                // The synthetic view reference is null once the fragment's view is gone, so
                // measuring and loading are skipped.
                if (image_result_tiltshift != null) {
                    parentWidth = image_result_tiltshift.width
                    parentHeight = image_result_tiltshift.height
                    loadImage()
                }
            }
        })
    }

    /**
     * Horizontal list of the AppConst.filter_array styles; a tap passes the chosen entry to the
     * blur object and records its index for the opacity gate.
     */
    private fun loadRCV() {
        val list = AppConst.filter_array
        val adapter = AdapterStyle(context!!, list)
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rcv_style_tiltShift.layoutManager = linearLayoutManager
        rcv_style_tiltShift.setHasFixedSize(true)
        rcv_style_tiltShift.adapter = adapter
        adapter.setOnClickListeners(object : AdapterStyle.onClick {
            override fun setOnClick(view: View, position: Int) {
                // Until loadTS has built the blur object, a style tap changes nothing.
                tiltShiftBlur?.setTypeBlur(list[position])
                stylePosition = position
                var textClick = ""
                // Only positions 0 to 2 have a name; any other position logs with an empty name
                // between the underscores.
                when (position) {
                    0 -> textClick = "Normal"
                    1 -> textClick = "Mosai"
                    2 -> textClick = "Wind"

                }
                vLogEvent("TiltShiftedit2_Categories_${textClick}_clicked")
            }
        })
    }

    private fun saveImage() {
        tv_done.setOnClickListener(this)
        tv_cancel_out.setOnClickListener(this)
    }

    /**
     * The result container is captured through LoadBitmapFromView and stored in the view model
     * before the ad runs, so the save screen can read it. Navigation happens when the interstitial
     * shows or fails to load.
     */
    private fun saveBitmap() {
        ViewModelProviders.of(lifecycleActivity!!).get(MyViewModel::class.java).setImageResult(LoadBitmapFromView(image_result_tiltshift).get())
        AdsController.getInstance().show("Crop_image_done", "Edit_done",
            getString(R.string.save_done_ad), null, null, lifecycle, 8000, object :
                AdCallback {
                override fun onAdShow(network: String, adtype: String) {
                    findNavController(requireView()).navigate(R.id.action_tiltShiftBlur_to_saveAndShareFragment2)
                }

                override fun onAdFailToLoad(messageError: String?) {
                    findNavController(requireView()).navigate(R.id.action_tiltShiftBlur_to_saveAndShareFragment2)
                }

                override fun onAdClose(adType: String) {
                }

                override fun onAdOff() {
                }
            })
    }

    /**
     * Seek bar progress goes straight to setRadius on the blur object; the event is logged on
     * every change, whether or not it came from the user.
     */
    private fun changeOpacity() {
        tv_status_feature_ts.text = getString(R.string.opacity)
        sb_tiltsift.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                vLogEvent("TiltShiftedit2_Opacitybtn_draged")
                if (tiltShiftBlur != null) {
                    tiltShiftBlur!!.setRadius(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
    }

    private fun changeType() {}
    private fun chooseModeTiltshift() {
        // Tab 1 is selected before the listener is attached, so this initial selection neither
        // logs nor reaches the blur object.
        tab_mode.getTabAt(1)!!.select()
        tab_mode.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                var tabSelected = ""
                // Positions 0, 1 and 2 are logged as BLUR_NONE, BLUR_ROUND and BLUR_LINEAR, and
                // the raw position is what changeModeTiltShift receives.
                when(tab!!.position){
                    0 -> tabSelected = "BLUR_NONE"
                    1 -> tabSelected = "BLUR_ROUND"
                    2 -> tabSelected = "BLUR_LINEAR"
                }
                vLogEvent("TiltShiftedit2_Categories_${tabSelected}_clicked")
                tiltShiftBlur?.changeModeTiltShift(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
    }

    /**
     * Bottom navigation picks which panel showLayout reveals; returning false keeps the tapped
     * item from becoming selected.
     */
    private fun loadNav() {
        bottom_nav_tiltShift.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {

                return when (item.itemId) {
                    R.id.ic_opacity -> {
                        // Opacity is offered only for the first style; with any other style a
                        // warning appears and the item stays unselected.
                        if (stylePosition == 0) {
                            showLayout(layout_with_progress)
                            return true
                        } else {
                            showDialogWarning()
                            return false
                        }

                    }
                    R.id.ic_mode -> {
                        showLayout(tab_mode)
                        return true
                    }
                    R.id.ic_color -> {
                        showLayout(layout_color_tiltshift)
                        return true
                    }
                    R.id.ic_blur_style -> {
                        showStyle()
                        return true
                    }
                    else -> false
                }
            }

        })
    }

    private fun showDialogWarning(){
        // Nothing is shown if the fragment has no context.
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle("Warning")
            builder.setMessage("Can't modifier opacity without normal style")
            builder.create().show()
        }
    }


    /**
     * Switches to style mode: the empty Done text with a check icon is what onClick reads to tell
     * this mode from the normal one.
     */
    private fun showStyle() {
        hide(layout_custom_feature)
        show(layout_style)
        hide(tv_cancel_out)
        tv_done.text = ""
        tv_done.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check,0,0,0)
    }

    /**
     * All four panels are hidden before viewShow is shown, so the requested one ends up visible
     * even though it is among those hidden, and layout_style is closed whenever a normal panel
     * opens.
     */
    private fun showLayout(viewShow: View) {
        show(layout_custom_feature)
        hide(layout_color_tiltshift)
        hide(tab_mode)
        hide(layout_with_progress)
        hide(layout_style)
        show(viewShow)
    }

    /**
     * Fits bm into the measured container while keeping its aspect ratio, resizes the container to
     * match, and starts compression to the same size.
     */
    private fun loadImage() {
        if (bm == null) return

        Glide.with(this).load(bm).into(view!!.findViewById<ImageView>(R.id.image_main_tiltshift_2))
        val realImageRatio = bm!!.width.toFloat() / bm!!.height
        val viewRatio = parentWidth.toFloat() / parentHeight
        val deviceDisplayWidth: Int
        val deviceDisplayHeight: Int
        // An image wider than the box fills its width: 4000x3000 (ratio 1.33) in a 1080x1200 box
        // (0.9) gives 1080x810. A 1000x2000 image (0.5) takes the else branch and fills the
        // height, giving 600x1200.
        if (realImageRatio > viewRatio) {
            deviceDisplayWidth = parentWidth
            deviceDisplayHeight = (deviceDisplayWidth / realImageRatio).roundToInt()
        } else {
            deviceDisplayHeight = parentHeight
            deviceDisplayWidth = (deviceDisplayHeight * realImageRatio).roundToInt()
        }
        // The container gets the fitted size so the blur views cover exactly the area of the
        // compressed bitmap.
        view?.findViewById<RelativeLayout>(R.id.image_result_tiltshift)!!.layoutParams.height =
            deviceDisplayHeight
        view?.findViewById<RelativeLayout>(R.id.image_result_tiltshift)!!.layoutParams.width =
            deviceDisplayWidth

        bitmapWidth = deviceDisplayWidth
        bitmapHeight = deviceDisplayHeight

        // ARGB_8888 and the fitted size make Tiny produce a bitmap that matches the container.
        compressOptions.config = Bitmap.Config.ARGB_8888
        compressOptions.width = deviceDisplayWidth
        compressOptions.height = deviceDisplayHeight

        val handlerThread = HandlerThread("load")
        handlerThread.start()

        // A new HandlerThread is started on every call, and compress runs off the main thread.
        // The thread quits once compress has run.
        Handler(handlerThread.looper).post(Runnable {
            compress(deviceDisplayWidth, deviceDisplayHeight)
        })
        handlerThread.quitSafely()
        // The tilt-shift layout is shown at once, before compress has finished.
        show(layout_tiltshift_blur)
    }

    // Runs on the "load" thread; the compress callback comes back on the main thread
    private fun compress(deviceDisplayWidth: Int, deviceDisplayHeight: Int) {
        Tiny.getInstance().source(bm).asBitmap().withOptions(compressOptions)
            .compress(BitmapCallback { isSuccess, bitmap: Bitmap?, t ->
                originalBitmap = if (isSuccess) bitmap else {
                    if (bm != null) {
                        Bitmap.createScaledBitmap(
                            bm!!,
                            deviceDisplayWidth,
                            deviceDisplayHeight,
                            true
                        )
                    } else {
                        null
                    }
                }
                if (originalBitmap != null) {
                    // A mutable copy in the same config, made only when there is a bitmap to copy.
                    firstBitmap = originalBitmap?.copy(
                        originalBitmap?.config, true
                    )
                }
                // loadTS reads originalBitmap and firstBitmap, so it runs once they are assigned.
                loadTS()
            })
    }

    private fun loadTS() {
        // Nothing is built once the user has left the screen.
        if (view == null) return
        // The first pass builds the blur object; later passes, such as one after another resume,
        // only hand it the new originalBitmap.
        if (!isLoadTilt) {
            isLoadTilt = true
            loadBitmapTiltShift()
        } else {
            if (tiltShiftBlur != null) {
                tiltShiftBlur!!.setBitmap(originalBitmap)
            }
        }
        // The RecyclerView work is run on the main thread.
        requireActivity().runOnUiThread(Runnable {
            // The color list is wired to the blur object only when both the object and the list
            // view exist.
            if (tiltShiftBlur != null) {
                if ((view?.findViewById<RecyclerView>(R.id.rcv_color_tiltshift)) != null) {
                    feature.setColor(
                        context!!,
                        view!!.findViewById<RecyclerView>(R.id.rcv_color_tiltshift),
                        null,
                        tiltShiftBlur
                    )
                }
            }
        })
    }

    /**
     * Hands both bitmaps, the result container, the main image view and the seek bar to the blur
     * object; the !! calls need the view and activity to still be attached, and loadTS checks the
     * view before getting here.
     */
    private fun loadBitmapTiltShift() {
        tiltShiftBlur = com.syneno.blurimage.blur.TiltShiftBlur(
            lifecycleActivity!!,
            context!!,
            firstBitmap,
            originalBitmap,
            view!!.findViewById(R.id.image_result_tiltshift),
            view!!.findViewById(R.id.image_main_tiltshift_2),
            view!!.findViewById(R.id.sb_tiltsift)
        )
    }

    private fun showAdsDone() {
        saveBitmap()
    }

    override fun onClick(v: View) {
        // Clicks within 1000 ms of the recorded click time are dropped; lastCliclTime comes from
        // the common package, so the window is shared with anything else that updates it.
        if (SystemClock.elapsedRealtime() - lastCliclTime < 1000) return
        lastCliclTime = SystemClock.elapsedRealtime()
        when (v.id) {
            R.id.tv_done -> {

                // Text equal to the done string means normal mode, so the tap saves; any other
                // text, such as the empty text set by showStyle, means style mode, and the tap
                // restores the normal controls.
                if (tv_done.text == getString(R.string.done)) {
                    showAdsDone()
                    vLogEvent("TiltShiftedit2_Done_clicked")
                } else {
                    tv_done.text = getString(R.string.done)
                    // Setting selectedItemId runs the navigation listener, which opens the mode
                    // tabs through showLayout.
                    bottom_nav_tiltShift.selectedItemId = R.id.ic_mode
                    show(sb_tiltsift)
                    tv_done.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                    hide(layout_style)
                }

            }
            R.id.tv_cancel_out -> {
                vLogEvent("TiltShiftedit2_Back_clicked")
                showDialogBack()
            }
        }
    }
}
