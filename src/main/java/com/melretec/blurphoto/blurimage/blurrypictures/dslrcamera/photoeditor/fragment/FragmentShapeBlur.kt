/*
 * Lets the user blur a cropped photo inside a chosen shape and export the result. The bitmap comes
 * from the activity-scoped MyViewModel. Glide shows it in image_shape_original, and Blurry draws a
 * blurred, tinted copy into blurred_image under the ShapeLayout overlay. The seek bar, colour list
 * and shape list change the shared fields rad, colorBlur and shape and redraw the blur. The done
 * button snapshots root_layout back into the same view model before navigating. applyBlurView does
 * nothing until the observer has stored bm, so no control has a visible effect before the first
 * image arrives.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.contentarcade.adnan.shapedblurlibrary.view.ShapeLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.LoadBitmapFromView
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyTextPaint
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyViewModel
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter.AdapterColor
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter.AdapterShapeImage
import com.syneno.blurimage.common.AppConst
import com.syneno.blurimage.common.hide
import com.syneno.blurimage.common.lastCliclTime
import com.syneno.blurimage.common.show
import com.thekhaeng.pushdownanim.PushDownAnim
import com.volio.ads.AdCallback
import com.volio.ads.AdsController

import java.util.Locale

import jp.wasabeef.blurry.Blurry

class FragmentShapeBlur : BaseFragmentNew(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Latest bitmap from getImageCrop; stays null until the observer first fires, and
     * applyBlurView skips while it is null.
     */
    var bm: Bitmap? = null
    /**
     * ARGB tint passed to Blurry; img_none resets it to 0, and it is saved and restored across
     * recreation.
     */
    var colorBlur = 0
    /**
     * Index of the last tapped item in the shape list; it is written only by a shape click and
     * round-trips through the saved state.
     */
    var shape = 0

    val SIZE_OF_SHAPE = 800f
    /**
     * Blur radius; the default 15 matches seek bar progress 60, since onProgressChanged divides by
     * 4.
     */
    var rad = 15


    /**
     * Inflates without attaching; the container only supplies layout parameters.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shape_blur, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vLogEvent("Shapebluredit2_Show")
        loadBanner()
        MyTextPaint().TextPaint(getString(R.string.shape_blur), requireView().findViewById<TextView>(R.id.tv_feature), intArrayOf(Color.parseColor("#28C6E5"), Color.parseColor("#40F1CA")))
        // Scoped to lifecycleActivity, the same scope save() uses, so reading the crop and writing
        // the result go through one view model instance.
        val model: MyViewModel = ViewModelProviders.of(
            lifecycleActivity!!
        )[MyViewModel::class.java]
        // Restoring before the observer is registered means the first applyBlurView after a
        // recreation uses the saved radius and tint.
        if (savedInstanceState != null) {
            colorBlur = savedInstanceState.getInt("color_shapeBlur")
            rad = savedInstanceState.getInt("rad_blur")
            shape = savedInstanceState.getInt("shape_blur")
        }
        // Observed with viewLifecycleOwner, so each new bitmap replaces bm. The blur layer is
        // built only after Glide reports the original ready.
        model.getImageCrop()
            .observe(viewLifecycleOwner,
                { bitmap ->
                    bm = bitmap
                    Glide.with(this).load(bitmap).listener(object : RequestListener<Drawable?> {
                        override fun onResourceReady(
                            resource: Drawable?, model: Any?,
                            target: Target<Drawable?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            loadImage()
                            // Returning false lets Glide still put the drawable into the target
                            // view.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // On failure no blur is applied, even though bm already holds the new
                            // bitmap.
                            return false
                        }
                    }).into(requireView().findViewById<ImageView>(R.id.image_shape_original))
                })
        requireView().findViewById<BottomNavigationView>(R.id.coordinate)
            .setOnNavigationItemSelectedListener(this)
        // Cancel, done and img_none all route to onClick, which applies the one-second debounce.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<TextView>(R.id.tv_cancel_out))
            .setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<TextView>(R.id.tv_done))
            .setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(R.id.img_none))
            .setOnClickListener(this)
        // Replaces whatever text the MyTextPaint call above put in tv_feature with the uppercase
        // title.
        requireView().findViewById<TextView>(R.id.tv_feature)
            .text = getString(R.string.shape_blur).uppercase(Locale.getDefault())

        requireView().findViewById<SeekBar>(R.id.seekBarShape)
            .setOnSeekBarChangeListener(this)


        loadRCVShape()
        loadRcvColor()
    }

    /**
     * On show, hides the loading label. On failure, hides the whole frame_ad container. The
     * lookups use view?. because the callback can arrive after the view is gone.
     */
    private fun loadBanner() {
        AdsController.getInstance().loadAndShow("Edit", false,
            null, requireView().findViewById(R.id.layout_ad), null, null, null, object :
                AdCallback {
                override fun onAdShow(network: String, adtype: String) {
                    view?.findViewById<TextView>(R.id.txt_loading)?.visibility = View.GONE
                }

                override fun onAdClose(adType: String) {
                }

                override fun onAdFailToLoad(messageError: String?) {
                    view?.findViewById<RelativeLayout>(R.id.frame_ad)?.visibility = View.GONE
                }

                override fun onAdOff() {
                }

            })
    }

    /**
     * The callback is owned by this fragment, so it stops intercepting once the fragment is
     * destroyed. Until then, system back opens the exit dialog instead of popping directly.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showDialogBack()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * Reached from both the cancel button and system back. Yes dismisses first and pops the back
     * stack only inside the checkShowAd callback; No just dismisses.
     */
    private fun showDialogBack() {
        vLogEvent("Dialogexitshapeblur2_show")
        AlertDialog.Builder(requireContext()).setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(getString(R.string.exit_editor))
            .setPositiveButton("Yes",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        vLogEvent("Dialogexitshapeblur2_Yes_clicked")
                        di.dismiss()
                        checkShowAd {
                            Navigation.findNavController(requireView()).popBackStack()
                        }

                    }
                }).setNegativeButton("No", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    vLogEvent("Dialogexitshapeblur2_No_clicked")
                    di.dismiss()
                }
            }).create().show()
    }

    /**
     * These keys must match the ones read in onViewCreated, or the restored values fall back to 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("color_shapeBlur", colorBlur)
        outState.putInt("rad_blur", rad)
        outState.putInt("shape_blur", shape)
    }

    override fun onResume() {
        super.onResume()
        // Reselects the shape tab each time the fragment resumes.
        requireView().findViewById<BottomNavigationView>(R.id.coordinate).selectedItemId =
            R.id.ic_shape
    }

    /**
     * Horizontal colour list. A tap converts the hex string, stores it in colorBlur, and redraws
     * with the current radius.
     */
    private fun loadRcvColor() {
        val colorList: ArrayList<String> = AppConst.color_array
        val manager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val adapterColor = AdapterColor(context!!, colorList)
        requireView().findViewById<RecyclerView>(R.id.rcv_shape_color).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rcv_shape_color).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rcv_shape_color).adapter = adapterColor
        adapterColor.setOnClickListeners(object : AdapterColor.onClick {
            override fun Click(view: View, position: Int) {
                // "#33" prefix gives the chosen color a low alpha for the blur tint
                colorBlur = Color.parseColor(
                    colorList[position].replace(
                        "#",
                        "#33"
                    )
                )
                // The event name carries the colour's signed integer value, not its hex text.
                vLogEvent("Shapebluredit2_Categories_" + colorBlur + "_clicked")
                applyBlurView(rad, colorBlur)
            }
        })
    }

    private fun loadRCVShape() {
        // The shape list is a copy, so the adapter and the when block read the same items without
        // changing AppConst.Shape_array.
        val shapeList = ArrayList(AppConst.Shape_array)
        val manager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val adapterShape = AdapterShapeImage(context!!, shapeList)
        requireView().findViewById<RecyclerView>(R.id.rcv_shape_feature).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rcv_shape_feature).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rcv_shape_feature).adapter = adapterShape
        adapterShape.onClickListener(object : AdapterShapeImage.OnClick {

            // shape takes the position before matching. The log name (for example "rect" or
            // "TRIANGLE") differs from the string given to ShapeLayout ("rectangle", "triangle").
            // An unmatched drawable leaves the overlay unchanged and logs an empty name.
            override fun Click(v: View, position: Int) {
                shape = position
                val shapeType: String

                when (shapeList[position]) {
                    R.drawable.crop_square -> {
                        shapeType =  "square"
                        requireView().findViewById<ShapeLayout>(R.id.shape_overlay).setTypeOfShape("square")
                    }
                    R.drawable.crop_rect -> {
                        shapeType = "rect"
                        requireView().findViewById<ShapeLayout>(R.id.shape_overlay).setTypeOfShape("rectangle")
                    }
                    R.drawable.crop_circle -> {
                        shapeType = "circle"
                        requireView().findViewById<ShapeLayout>(R.id.shape_overlay).setTypeOfShape("circle")
                    }
                    R.drawable.crop_triangle -> {
                        shapeType = "TRIANGLE"
                        requireView().findViewById<ShapeLayout>(R.id.shape_overlay).setTypeOfShape("triangle")
                    }
                    R.drawable.crop_heart -> {
                        shapeType = "HEART"
                        requireView().findViewById<ShapeLayout>(R.id.shape_overlay).setTypeOfShape("heart")
                    }
                    R.drawable.crop_star -> {
                        shapeType = "STAR"
                        requireView().findViewById<ShapeLayout>(R.id.shape_overlay).setTypeOfShape("star")
                    }
                    else -> {
                        shapeType = ""
                    }
                }

                vLogEvent("Shapebluredit2_Categories_" + shapeType + "_clicked")
            }
        })
    }

    /**
     * Makes root_layout wrap its content so the frame takes the loaded image's size. It then
     * resets the overlay to a square for each new image and redraws the blur with the current rad
     * and colorBlur.
     */
    internal fun loadImage() {
        val params = requireView().findViewById<FrameLayout>(R.id.root_layout).layoutParams
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        requireView().findViewById<FrameLayout>(R.id.root_layout).layoutParams = params
        requireView().findViewById<ShapeLayout>(R.id.shape_overlay).setTypeOfShape("square")
        applyBlurView(rad, colorBlur)

    }

    /**
     * Blurry downsamples by 2 before blurring, so the radius acts on the reduced image before the
     * result is placed in blurred_image.
     */
    private fun applyBlurView(radius: Int, color: Int) {
        if (bm != null) {
            Blurry.with(context).radius(radius).sampling(2).color(color).from(bm)
                .into(requireView().findViewById<ImageView>(R.id.blurred_image))
        }
    }

    /**
     * Hides all three tool panels and then shows the given one, so exactly one is visible after
     * each call.
     */
    private fun showView(vi: View) {
        requireView().findViewById<ConstraintLayout>(R.id.cs_shape_progress).hide()
        requireView().findViewById<RecyclerView>(R.id.rcv_shape_feature).hide()
        requireView().findViewById<LinearLayout>(R.id.layout_color_shape).hide()
        vi.show()
    }

    /**
     * Always returns true, so the tapped item is shown as selected even when its id matches none
     * of the three cases.
     */
    override fun onNavigationItemSelected(mn: MenuItem): Boolean {
        when (mn.itemId) {
            R.id.ic_opacity -> showView(requireView().findViewById<ConstraintLayout>(R.id.cs_shape_progress))
            R.id.ic_shape -> showView(requireView().findViewById<RecyclerView>(R.id.rcv_shape_feature))
            R.id.ic_color -> showView(requireView().findViewById<LinearLayout>(R.id.layout_color_shape))
        }
        return true
    }

    /**
     * A tap at 5000 ms followed by one at 5600 ms is dropped (600 < 1000). A dropped tap does not
     * update lastCliclTime, so the window counts from the last accepted click. lastCliclTime is a
     * package-level value, so other code that writes it shares this window.
     */
    override fun onClick(v: View) {
        // ignore clicks that come within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastCliclTime < 1000) {
            return
        }
        lastCliclTime = SystemClock.elapsedRealtime()
        when (v.id) {
            R.id.tv_cancel_out -> {
                vLogEvent("Shapebluredit2_Back_clicked")
                showDialogBack()
            }
            R.id.tv_done -> {
                vLogEvent("Shapebluredit2_Done_clicked")

                save()
            }
            // Clears the tint but keeps the current radius.
            R.id.img_none -> {
                colorBlur = 0
                applyBlurView(rad, 0)
            }
        }
    }


    /**
     * The snapshot is stored with setImageResult before the ad call, so the save-and-share screen
     * can read it whichever ad callback navigates.
     */
    private fun save() {
        val model: MyViewModel = ViewModelProviders.of(lifecycleActivity!!)
            .get(MyViewModel::class.java)
        model.setImageResult(
            LoadBitmapFromView(requireView().findViewById<FrameLayout>(R.id.root_layout)).get()
        )
        view?.let {
            // Navigation happens either when the ad shows or when it fails to load. The 8000 ms
            // value goes to AdsController together with this fragment's lifecycle. Close and off
            // callbacks do nothing here.
            AdsController.getInstance()
                .show("Crop_image_done", "Edit_done", getString(R.string.save_done_ad),
                    null,
                    null,
                    lifecycle, 8000L, object : AdCallback {
                        override fun onAdShow(network: String, adtype: String) {
                            Navigation.findNavController(requireView()).navigate(R.id.action_fragmentShapeBlur_to_saveAndShareFragment2)
                        }

                        override fun onAdFailToLoad(messageError: String?) {
                            Navigation.findNavController(requireView()).navigate(R.id.action_fragmentShapeBlur_to_saveAndShareFragment2)
                        }

                        override fun onAdClose(adType: String) {
                        }

                        override fun onAdOff() {
                        }

                    })
        }

    }

    /**
     * Integer division means progress 0–3 gives rad 0, which is stored (and saved) but not drawn.
     * For example, progress 60 gives 15. fromUser is ignored, so programmatic progress changes
     * also redraw.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        rad = progress / 4
        if (rad > 0) {
            vLogEvent("Shapebluredit2_Opacitybtn_draged")
            applyBlurView(rad, colorBlur)
        }
    }

    /**
     * Only progress changes matter, so the touch start and stop hooks are left empty.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}

}
