/*
 * Runs the blur editor screen: once an activity-scoped view model supplies a cropped bitmap and a
 * feature id, it either segments the image with a background model (auto blur) or blurs it
 * directly (quick blur), then lets the user erase, tint, restyle and tune the blur before saving.
 * The bottom navigation sets sliderMode, and the single seek bar's callbacks read it to decide
 * whether a drag changes eraser size, offset or blur radius. Renders go into image_original, and
 * MyView receives bitmap snapshots to paint against. Undo and redo on MyView re-render through
 * changeStyle or applyBlur, chosen by isStyle. bitmap must be assigned before doBlur's feature
 * observer fires, because every render path reads it.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.LoadBitmapFromView
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyObserver
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyTextPaint
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyView
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyViewModel
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter.AdapterColor
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter.AdapterStyle
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.ml.DeeplabModel
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.ml.SegmentImg
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import com.syneno.blurimage.common.AppConst
import com.syneno.blurimage.common.hide
import com.syneno.blurimage.common.lastCliclTime
import com.syneno.blurimage.common.show
import com.thekhaeng.pushdownanim.PushDownAnim
import com.volio.ads.AdCallback
import com.volio.ads.AdsController

import java.util.ArrayList

import jp.wasabeef.blurry.Blurry
import jp.wasabeef.glide.transformations.gpu.GPUFilterTransformation
import jp.wasabeef.glide.transformations.gpu.KuwaharaFilterTransformation
import jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation

/**
 * One instance is the listener for navigation, the seek bar, button clicks and MyView's undo/redo
 * counts (update), so all UI events meet the same mutable fields.
 */
class FragmentBlur : BaseFragmentNew(), BottomNavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, MyObserver {
    /**
     * Assigned in onViewCreated from the activity-scoped provider, so it is the same instance that
     * other fragments of that activity see. It feeds both the crop image and the feature id.
     */
    lateinit var model: MyViewModel
    /**
     * blurRadius is the radius given to Blurry and is updated from the opacity slider.
     * filterLevel is the value passed to the pixelation and Kuwahara filters.
     */
    var blurRadius = 15
    var filterLevel = 15
    /**
     * Set only in onNavigationItemSelected: 0 eraser size, 1 opacity, 3 colour, 4 style, 5 offset.
     * The seek bar callbacks branch on it, so a value with no branch makes drags do nothing.
     */
    var sliderMode = 0
    /**
     * ARGB tint passed to Blurry and SegmentImg. 0 is fully transparent, which means no tint. It
     * survives recreation under "state_color".
     */
    var colorBlur = 0
    /**
     * True once a pixelation or Kuwahara filter is applied, and false again after the Normal
     * style. While true, the opacity and colour tabs are refused, and undo/redo re-render with
     * changeStyle instead of applyBlur.
     */
    var isStyle = false
    /**
     * Single source image for every render. Because it is lateinit, reading it before assignment
     * throws.
     */
    lateinit var bitmap: Bitmap
    /**
     * Holds the last chosen filter so that undo/redo can reapply it through changeStyle.
     */
    lateinit var transformation: GPUFilterTransformation
    /**
     * Chooses the "Autobluredit2"/"Quickbluredit2" analytics prefix. It starts true and is cleared
     * only when the quick-blur feature id arrives.
     */
    var isAutoBlur: Boolean = true

    //warn that this feature only works with the normal style
    private fun showDialog() {
        // Called from onNavigationItemSelected, which also returns false so the refused tab does
        // not become selected.
        AlertDialog.Builder(requireContext())
            .setIcon(android.R.drawable.stat_sys_warning)
            .setMessage("This feature available only normal style")
            .setPositiveButton(getString(R.string.ok_23), DialogOkListener())
            .create().show()
    }

    /**
     * Logs a show event for the current mode, then asks for confirmation. "Yes" is handled by
     * ExitDialogListener with this fragment. "No" logs and dismisses.
     */
    private fun showDialogBack() {
        if (isAutoBlur)
            vLogEvent("Dialogexitautoblur2_show")
        else
            vLogEvent("Dialogexitquickblur2_show")
        AlertDialog.Builder(requireContext())
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(getString(R.string.exit_editor))
            .setPositiveButton("Yes", ExitDialogListener(this))
            .setNegativeButton("No") { dialog, which ->
                if (isAutoBlur)
                    vLogEvent("Dialogexitautoblur2_No_clicked")
                else
                    vLogEvent("Dialogexitquickblur2_No_clicked")
                dialog.dismiss()
            }
            .create().show()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_blur_v2, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the dispatcher only uses it while
        // the fragment's lifecycle allows. While the style panel is open, back acts like tapping
        // tv_done, which closes the panel. A press within 1000 ms of the previous click is
        // swallowed by onClick's debounce.
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true /* enabled by default */) {
                override fun handleOnBackPressed() { // Handle the back button event
                    val subLayout = requireView().findViewById<LinearLayout>(R.id.layout_style_blur)
                    if (subLayout.visibility ==View.VISIBLE)
                    {
                        requireView().findViewById<TextView>(R.id.tv_done).performClick()
                    }else {
                        showDialogBack()
                    }
                }
            }
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recursively disables the whole screen until setup finishes.
        // IntialazeModelAsynchTask.onPostExecute or the first quick-blur runnable turns it back
        // on.
        isEnableView(requireView().findViewById<ConstraintLayout>(R.id.layout_root), false)
        val circle_progressbar=requireView().findViewById<CircleProgressBar>(R.id.circle_progressbar)
        circle_progressbar.progress=50
        // The navigation listener is attached a few lines below, so restoring the selected item
        // here does not run onNavigationItemSelected. onResume then selects the eraser anyway.
        if (savedInstanceState != null) {
            colorBlur = savedInstanceState.getInt("state_color")
            requireView().findViewById<BottomNavigationView>(R.id.bottom_nav)
                .setSelectedItemId(savedInstanceState.getInt("state_navigation"))
        }
        // The crop observer is bound to viewLifecycleOwner, so it stops receiving values once this
        // view is destroyed.
        model = ViewModelProviders.of(lifecycleActivity!!).get(MyViewModel::class.java)
        model.getImageCrop().observe(
            viewLifecycleOwner,
            ImageCropObserver(this@FragmentBlur)
        )
        requireView().findViewById<BottomNavigationView>(R.id.bottom_nav)
            .setOnNavigationItemSelectedListener(this)
        setRcvStyle()
        requireView().findViewById<MyView>(R.id.mv).viewToSave(requireView().findViewById<FrameLayout>(R.id.myRootView))
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_blur)
            .setOnSeekBarChangeListener(this)
        setRcvColor()
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<TextView>(R.id.tv_done))
            .setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<TextView>(R.id.tv_cancel_out))
            .setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageButton>(R.id.ic_undo_blur))
            .setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageButton>(R.id.ic_redo_blur))
            .setOnClickListener(this)
        // Registering this fragment makes MyView report undo/redo stack sizes to update(). The
        // notifyObserver calls in onClick trigger that.
        requireView().findViewById<MyView>(R.id.mv).registerObserver(this)
        loadBanner()
    }

    /**
     * Requests a banner into layout_ad. Once it shows, the loading text hides; on failure the
     * whole frame_ad collapses. The callbacks use view?. so they do nothing if the view is already
     * gone.
     */
    private fun loadBanner() {
        AdsController.getInstance()
                .loadAndShow(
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

                            override fun onAdOff() {

                            }

                            override fun onAdClose(adType: String) {

                            }
                        })
    }

    /**
     * Resets myRootView to wrap content so it sizes to the image, then waits for the feature id.
     * Each call adds another observer bound to viewLifecycleOwner. Auto keeps isAutoBlur true.
     * Quick clears it before starting so every later event uses the quick prefix. Other ids are
     * ignored.
     */
    fun doBlur() {
        val lp =requireView().findViewById<FrameLayout>(R.id.myRootView).layoutParams
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        requireView().findViewById<FrameLayout>(R.id.myRootView).layoutParams = lp
        model.getFeature().observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(featureId: Int?) {
                when (featureId) {
                    R.id.auto_blur -> {
                        startAutoBlur()
                    }
                    R.id.quick_blur -> {
                        isAutoBlur = false
                        startQuickBlur()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Depth-first: sets the flag on the view itself, then recurses into each child, so nested
     * groups are covered to any depth.
     */
    private fun isEnableView(vi: View, enable: Boolean) {
        vi.isEnabled = enable
        if (vi is ViewGroup) {
            vi.children.forEach { isEnableView(it, enable) }
        }
    }

    /**
     * Every resume returns the bottom bar to the eraser tool, which resets sliderMode to 0
     * through onNavigationItemSelected.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<BottomNavigationView>(R.id.bottom_nav)
            .setSelectedItemId(R.id.ic_eraser)
    }

    /**
     * view?.let skips the tab id when state is saved after the view is gone. The colour is still
     * stored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("state_color", colorBlur)
        view?.let { outState.putInt("state_navigation", it.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Fills the horizontal style list from AppConst.filter_array. Clicks are debounced at 1500 ms
     * through the shared lastCliclTime, which onClick also writes. For example, a tap at 10.0 s
     * followed by one at 11.2 s ignores the second. Position 0 clears isStyle before applyBlur,
     * which unlocks the opacity and colour tabs. Positions 1 and 2 build a fresh filter from
     * filterLevel. Any other position only logs, with an empty style name.
     */
    private fun setRcvStyle() {
        // init rcv style
        val data: ArrayList<Int> = AppConst.filter_array
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = AdapterStyle(requireContext(), data)
        requireView().findViewById<RecyclerView>(R.id.rcv_style_blur)
            .setLayoutManager(layoutManager)
        requireView().findViewById<RecyclerView>(R.id.rcv_style_blur).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rcv_style_blur).setAdapter(adapter)
        adapter.setOnClickListeners(object : AdapterStyle.onClick {
            override fun setOnClick(view: View, position: Int) {
                if (SystemClock.elapsedRealtime() - lastCliclTime < 1500) {
                    return
                }
                lastCliclTime = SystemClock.elapsedRealtime()
                var styleName = ""
                when (position) {
                    0 -> {
                        styleName = "Normal"
                        isStyle = false
                        applyBlur()
                    }
                    1 -> {
                        styleName = "Mosai"
                        transformation = PixelationFilterTransformation(filterLevel.toFloat())
                        changeStyle()
                    }
                    2 -> {
                        styleName = "Wind"
                        transformation = KuwaharaFilterTransformation(filterLevel)
                        changeStyle()
                    }
                    else -> {
                    }
                }
                if (isAutoBlur)
                    vLogEvent("Autobluredit2_Categories_" + styleName + "_clicked")
                else
                    vLogEvent("Quickbluredit2_Categories_" + styleName + "_clicked")
            }
        })
    }

    /**
     * Marks a style as active, then has Glide load bitmap through the chosen GPU filter into
     * image_original. The result is reported to ChangeStyleListener, which is given this fragment.
     */
    private fun changeStyle() {
        isStyle = true
        Glide.with(this).load(bitmap)
            .apply(RequestOptions.bitmapTransform(transformation)).listener(
                ChangeStyleListener(
                    this
                )
            )
            .into(requireView().findViewById<ImageView>(R.id.image_original))
    }

    /**
     * Clicks outside the data bounds are dropped. Inserting "33" after '#' turns an entry like
     * "#FF0000" into "#33FF0000", an ARGB colour with alpha 0x33 (51 of 255), so the tint stays
     * faint. img_none sets the tint back to 0 and re-renders.
     */
    private fun setRcvColor() {
        //init rcv color
        val data: ArrayList<String> = AppConst.color_array
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = AdapterColor(requireContext(), data)
        requireView().findViewById<RecyclerView>(R.id.rcv_color_blur).setLayoutManager(layoutManager)
        requireView().findViewById<RecyclerView>(R.id.rcv_color_blur).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rcv_color_blur).setAdapter(adapter)
        adapter.setOnClickListeners(object : AdapterColor.onClick {
            override fun Click(view: View, position: Int) {
                if (position >= 0 && position < data.size) {
                    val name = data[position]
                    if (isAutoBlur)
                        vLogEvent("Autobluredit2_Categories_" + name + "_clicked")
                    else
                        vLogEvent("Quickbluredit2_Categories_" + name + "_clicked")
                    colorBlur = Color.parseColor(data[position].replace("#", "#33"))
                    applyBlur()
                }
            }
        })
        requireView().findViewById<ImageView>(R.id.img_none).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                colorBlur = 0
                applyBlur()
            }
        })
    }

    /**
     * With a positive radius, Blurry draws a blurred, tinted copy into image_original,
     * downsampling by 3. With radius 0, Glide shows the plain bitmap. A snapshot of view_change is
     * then handed to MyView. image_original is reloaded with the unblurred bitmap, and MyView
     * redraws. The colour picker, style 0, the opacity slider and undo/redo all rely on this
     * sequence.
     */
    private fun applyBlur() {
        if (blurRadius > 0) {
            Blurry.with(context).radius(blurRadius).sampling(3).color(colorBlur).from(bitmap)
                .into(requireView().findViewById<ImageView>(R.id.image_original))
        } else {
            Glide.with(this).load(bitmap)
                .into(requireView().findViewById<ImageView>(R.id.image_original))
        }
        requireView().findViewById<MyView>(R.id.mv).setBitmapForView(LoadBitmapFromView(requireView().findViewById<FrameLayout>(R.id.view_change)).get())
        Glide.with(this).load(bitmap)
            .into(requireView().findViewById<ImageView>(R.id.image_original))
        requireView().findViewById<MyView>(R.id.mv).drawAgain()
    }

    //start auto blur
    private fun startAutoBlur() {
        // Logs the event and sets the feature title. Model loading and segmentation happen later,
        // in IntialazeModelAsynchTask.
        vLogEvent("Autobluredit2_Show")
        val myTextPaint = MyTextPaint()
        myTextPaint.TextPaint(
            getString(R.string.auto_blur),
            requireView().findViewById<TextView>(R.id.tv_feature),
            intArrayOf(Color.parseColor("#28C6E5"), Color.parseColor("#40F1CA"))
        )
        IntialazeModelAsynchTask().execute()
    }

    //start quick blur
    private fun startQuickBlur() {
        // The blur goes into image_original, while image_blur gets the plain bitmap and is hidden.
        // A snapshot of myRootView at its own size then becomes MyView's bitmap.
        vLogEvent("Quickbluredit2_Show")
        requireView().findViewById<TextView>(R.id.tv_feature).setText(getString(R.string.quick_blur))
        // The first quick-blur render uses a fixed radius of 7. Later renders use blurRadius.
        Blurry.with(context).radius(7).sampling(3).color(colorBlur).from(bitmap)
            .into(requireView().findViewById<ImageView>(R.id.image_original))
        Glide.with(this).load(bitmap).into(requireView().findViewById<ImageView>(R.id.image_blur))
        hide(requireView().findViewById<ImageView>(R.id.image_blur))
        val rootBitmap = LoadBitmapFromView(requireView().findViewById<FrameLayout>(R.id.myRootView)).get()
        val scaledBitmap = Bitmap.createScaledBitmap(rootBitmap, rootBitmap.width, rootBitmap.height, true)
        requireView().findViewById<MyView>(R.id.mv).setBitmapForView(scaledBitmap)
        // Both runnables use the same 200 ms delay on the same looper, so they run in posting
        // order. The image reset and the layout enabling happen before applyBlur in the
        // second runnable.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                Glide.with(this@FragmentBlur).load(bitmap).into(requireView().findViewById<ImageView>(R.id.image_original))
                MyTextPaint().TextPaint(
                    getString(R.string.quick_blur),
                    requireView().findViewById<TextView>(R.id.tv_feature),
                    intArrayOf(Color.parseColor("#28C6E5"), Color.parseColor("#40F1CA"))
                )
                //enable layout
                isEnableView(requireView().findViewById<ConstraintLayout>(R.id.layout_root), true)
                hide(requireView().findViewById<FrameLayout>(R.id.layout_start))
            }
        }, 200)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                applyBlur()
            }
        }, 200)
    }

    //set text show mode changed
    private fun showLayout(string: String) {
        // Shows the slider panel with the uppercased mode title, and hides the colour list that
        // the colour tab opens.
        requireView().findViewById<TextView>(R.id.tv_status_blur).setText(string.uppercase())
        show(requireView().findViewById<ConstraintLayout>(R.id.layout_with_progress_blur))
        hide(requireView().findViewById<LinearLayout>(R.id.layout_color_blur))
    }

    /**
     * Returning false keeps the previously selected tab highlighted after a refusal. The style tab
     * hides cs4 and the cancel button, and swaps tv_done's text for a check icon. onClick tests
     * that empty text to tell "close panel" from "save".
     */
    override fun onNavigationItemSelected(mn: MenuItem): Boolean {
        when (mn.itemId) {
            R.id.ic_eraser -> {
                sliderMode = 0
                showLayout(getString(R.string.size))
            }
            R.id.ic_opacity -> {
                if (!isStyle) {
                    sliderMode = 1
                    showLayout(getString(R.string.opacity))
                } else {
                    showDialog()
                    return false
                }
            }
            R.id.ic_color -> {
                if (!isStyle) {
                    sliderMode = 3
                    hide(requireView().findViewById<ConstraintLayout>(R.id.layout_with_progress_blur))
                    show(requireView().findViewById<LinearLayout>(R.id.layout_color_blur))
                } else {
                    showDialog()
                    return false
                }
            }
            R.id.ic_blur_style -> {
                sliderMode = 4
                show(requireView().findViewById<LinearLayout>(R.id.layout_style_blur))
                hide(requireView().findViewById<ConstraintLayout>(R.id.cs4))
                hide(requireView().findViewById<TextView>(R.id.tv_cancel_out))
                requireView().findViewById<TextView>(R.id.tv_cancel_out).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_done).text = ""
                requireView().findViewById<TextView>(R.id.tv_done)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0)
            }
            R.id.ic_offset -> {
                sliderMode = 5
                showLayout(getString(R.string.offset))
            }
            else -> {
            }
        }
        return true
    }

    /**
     * Runs on every progress step, so the event is logged repeatedly during a drag. The eraser
     * ignores progress 10 and below. The offset is tripled, so progress 20 gives 60f. Opacity is
     * not handled here; it applies only in onStopTrackingTouch.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, b: Boolean) {
        if (sliderMode == 0 && progress > 10) {
            if (isAutoBlur)
                vLogEvent("Autobluredit2_Clearblurbtn_draged")
            else
                vLogEvent("Quickbluredit2_Clearblurbtn_draged")
            requireView().findViewById<MyView>(R.id.mv).sizeOfEraser(progress.toFloat())
        } else if (sliderMode == 5) {
            if (isAutoBlur)
                vLogEvent("Autobluredit2_Blurbutton_draged")
            else
                vLogEvent("Quickbluredit2_Blurbutton_draged")
            requireView().findViewById<MyView>(R.id.mv).changeOffset((progress * 3).toFloat())
        }
    }

    /**
     * The eraser and offset modes show MyView's eraser preview while dragging. onStopTrackingTouch
     * hides it again.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        if (sliderMode == 0 || sliderMode == 5) {
            requireView().findViewById<MyView>(R.id.mv).showEraser()
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (sliderMode == 0) {
            requireView().findViewById<MyView>(R.id.mv).hideEraser()
        } else if (sliderMode == 1) {
            if (isAutoBlur)
                vLogEvent("Autobluredit2_Opacitybtn_draged")
            else
                vLogEvent("Quickbluredit2_Opacitybtn_draged")
            // Integer division maps slider progress to the blur radius. Progress 60 gives a radius
            // of 15, and progress 0–3 gives 0, so applyBlur shows the unblurred bitmap.
            blurRadius = seekBar.progress / 4
            applyBlur()
        } else if (sliderMode == 5) {
            requireView().findViewById<MyView>(R.id.mv).hideEraser()
        }
    }

    /**
     * Model initialisation runs in doInBackground, and onPostExecute continues on the main thread.
     * Both need the fragment to still be attached with a view (context!! and requireView).
     */
    private inner class IntialazeModelAsynchTask : AsyncTask<Void?, Void?, Boolean>() {
        override fun doInBackground(vararg voids: Void?): Boolean {
            return DeeplabModel.getInstance().initialize(context)
        }

        /**
         * Segmentation runs only when initialisation succeeded. The layout is re-enabled and the
         * start overlay hidden either way, so a failed load still opens the editor, just without
         * segmentation.
         */
        override fun onPostExecute(isSuccess: Boolean) {
            super.onPostExecute(isSuccess)
            if (isSuccess) SegmentImg(
                context!!,
                bitmap,
                requireView().findViewById<FrameLayout>(R.id.myRootView),
                requireView().findViewById<ImageView>(R.id.image_original),
                requireView().findViewById<ImageView>(R.id.image_blur),
                requireView().findViewById<MyView>(R.id.mv),
                colorBlur
            ).SegmentImage()
            isEnableView(requireView().findViewById<ConstraintLayout>(R.id.layout_root), true)
            hide(requireView().findViewById<FrameLayout>(R.id.layout_start))
        }
    }

    /**
     * A 1000 ms debounce on the shared lastCliclTime. For tv_done, text equal to the "done" string
     * means the style panel is closed, so the tap saves. Otherwise the tap restores the text,
     * closes the panel, re-shows cancel and reselects the eraser tab. Undo re-renders only when
     * MyView reports that it changed something.
     */
    override fun onClick(view: View) {
        if (SystemClock.elapsedRealtime() - lastCliclTime < 1000) {
            return
        }
        lastCliclTime = SystemClock.elapsedRealtime()
        if (view.id == R.id.tv_cancel_out) {
            if (isAutoBlur)
                vLogEvent("Autobluredit2_Back_clicked")
            else
                vLogEvent("Quickbluredit2_Back_clicked")
            showDialogBack()
        } else if (view.id == R.id.tv_done) {
            if (isAutoBlur)
                vLogEvent("Autobluredit2_Done_clicked")
            else
                vLogEvent("Quickbluredit2_Done_clicked")
            if (requireView().findViewById<TextView>(R.id.tv_done).text == getString(R.string.done)) {
                showSave()
            } else {
                requireView().findViewById<TextView>(R.id.tv_done).setText(getString(R.string.done))
                requireView().findViewById<TextView>(R.id.tv_done)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                hide(requireView().findViewById<LinearLayout>(R.id.layout_style_blur))
                show(requireView().findViewById<ConstraintLayout>(R.id.cs4))
                requireView().findViewById<BottomNavigationView>(R.id.bottom_nav)
                    .setSelectedItemId(R.id.ic_eraser)
                show(requireView().findViewById<TextView>(R.id.tv_cancel_out))
                requireView().findViewById<TextView>(R.id.tv_cancel_out).isEnabled = true
            }
        } else if (view.id == R.id.ic_undo_blur) {
            if (requireView().findViewById<MyView>(R.id.mv).undo()) {
                if (isStyle) {
                    changeStyle()
                } else {
                    applyBlur()
                }
                requireView().findViewById<MyView>(R.id.mv).notifyObserver()
            }
        } else if (view.id == R.id.ic_redo_blur) {
            if (requireView().findViewById<MyView>(R.id.mv).redo()) {
                if (isStyle) {
                    changeStyle()
                } else {
                    applyBlur()
                }
            }
            requireView().findViewById<MyView>(R.id.mv).notifyObserver()
        }
    }

    /**
     * Stores a snapshot of myRootView as the view model's result before the ad call, so the next
     * screen can read it. Navigation happens when the ad shows or fails to load. onAdOff and
     * onAdClose do nothing.
     */
    private fun showSave() {
        val model = ViewModelProviders.of(
            lifecycleActivity!!
        ).get(MyViewModel::class.java)
        model.setImageResult(LoadBitmapFromView(requireView().findViewById<FrameLayout>(R.id.myRootView)).get())
        AdsController.getInstance().show("Crop_image_done", "Edit_done", getString(R.string.save_done_ad),
                null, null, lifecycle, 8000, object : AdCallback {
            override fun onAdShow(network: String, adtype: String) {
                Navigation.findNavController(requireView()).navigate(R.id.action_fragmentBlur_to_saveAndShareFragment2)
            }

            override fun onAdOff() {

            }

            override fun onAdFailToLoad(messageError: String?) {
                Navigation.findNavController(requireView()).navigate(R.id.action_fragmentBlur_to_saveAndShareFragment2)
            }

            override fun onAdClose(adType: String) {
            }
        })
    }

    /**
     * Called by MyView with its current stack sizes. Each button's drawable is picked from whether
     * its count is above zero.
     */
    override fun update(sizeUndo: Int, sizeRedo: Int) {
        if (sizeUndo > 0) {
            Glide.with(this).load(R.drawable.ic_undo2).into(requireView().findViewById<ImageButton>(R.id.ic_undo_blur))
        } else {
            Glide.with(this).load(R.drawable.ic_undo).into(requireView().findViewById<ImageButton>(R.id.ic_undo_blur))
        }
        if (sizeRedo > 0) {
            Glide.with(this).load(R.drawable.ic_redo).into(requireView().findViewById<ImageButton>(R.id.ic_redo_blur))
        } else {
            Glide.with(this).load(R.drawable.ic_redo2).into(requireView().findViewById<ImageButton>(R.id.ic_redo_blur))
        }
    }
}
