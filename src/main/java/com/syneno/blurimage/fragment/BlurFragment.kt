/*
 * Hosts a three-mode blur editor for one bitmap: brush (POINT) blur on a BrushDrawingView,
 * blur-out on a SomeView, and tilt-shift through TiltShiftBlur. Once the image container has been
 * laid out, the source bitmap is fitted inside it and compressed to that size as originalBitmap.
 * Each mode starts from originalBitmap. A home layout with mode buttons swaps with an edit layout
 * holding a tool list; panels, sliders and the color and effect lists send their values to
 * whichever view matches currentMode. Saving a mode draws the container into a new originalBitmap
 * and pushes the previous one onto an undo stack that clickUndo and clickRedo walk; clickSave
 * writes originalBitmap as a JPG.
 */
package com.syneno.blurimage.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.syneno.blurimage.R
import com.syneno.blurimage.blur.BrushDrawingView
import com.syneno.blurimage.blur.TiltShiftBlur
import com.syneno.blurimage.common.AppConst
import com.syneno.blurimage.common.gone
import com.syneno.blurimage.common.hide
import com.syneno.blurimage.common.show
import com.syneno.blurimage.customview.MyAnimation
import com.syneno.blurimage.customview.SomeView
import com.syneno.blurimage.data.DataManager
import com.syneno.blurimage.data.RecycleManager
import com.syneno.blurimage.interfaces.RecycleInterface
import com.syneno.blurimage.java.PhotorSharePreUtils
import com.syneno.blurimage.java.PhotorTool
import com.syneno.blurimage.java.ViewToBitmap
import com.syneno.blurimage.java.util.OnCustomClickListener
import com.syneno.blurimage.model.BlurType
import com.bralavex.recyclical.setup
import com.bralavex.recyclical.datasource.emptySelectableDataSource
import com.zxy.tiny.Tiny
import com.zxy.tiny.callback.BitmapCallback

import java.util.Stack

import kotlin.math.roundToInt

/**
 * The constructor bitmap is the image to edit; when it is null getBitmap stops after the Glide
 * load, so originalBitmap stays null and clickSave writes nothing. Taps arrive through
 * OnCustomClick, color and effect picks through the RecycleInterface callbacks changeColor and
 * changeModeBlur, and slider moves through the SeekBar callbacks.
 */
class BlurFragment(private var bm: Bitmap? = null) : MySupportFragment(), OnCustomClickListener, RecycleInterface,
    SeekBar.OnSeekBarChangeListener {
    /**
     * Size of layout_save_image, read on its first global layout; getBitmap fits the image inside
     * these bounds.
     */
    private var parentWidth = 0
    private var parentHeight = 0
    private val dataManager = DataManager()
    /**
     * Set once clickNext commits a blur-out selection; while it is false, clickSaveBitmap in
     * blur-out mode runs clickNext instead of saving. clickBlurOut resets it on every entry.
     */
    internal var isClickNext = false
    /**
     * These three flags make the first entry into each mode build that mode's view state, while
     * later entries only hand it the current originalBitmap.
     */
    private var isInitBlurMode = false
    private var isInitBlurOut = false
    private var isLoadTilt = false

    /**
     * Working image: the fitted, compressed bitmap, replaced by each saved snapshot and by
     * undo/redo pops; it is what every mode starts from and what clickSave writes.
     */
    private var originalBitmap: Bitmap? = null
    /**
     * Mutable copy of the first compressed image; later saves do not replace it, and it goes to
     * blur_out_view and TiltShiftBlur as their first bitmap.
     */
    private var firstBitmap: Bitmap? = null
    private var tiltShiftBlur: TiltShiftBlur? = null
    private var recycleManager: RecycleManager? = null

    /**
     * Items of the edit tool list, refilled with the tool list of whichever mode is entered.
     */
    internal var datasourceEdit = emptySelectableDataSource<Any>()
    /**
     * Decides which of brush_view, blur_out_view or tiltShiftBlur receives tool, color, effect,
     * undo/redo and slider values.
     */
    internal var currentMode = BlurType.POINT
    private var current_size_blur = 50
    private var current_size_eraser = 50
    private var current_size_opacity = 50
    private var currentSizeBlur = 50
    private var currentSizeBlurOut = 50
    /**
     * Shared by the first compression and every save, so each snapshot is compressed with the
     * fitted width, height and ARGB_8888 config set in getBitmap.
     */
    private val compressOptions = Tiny.BitmapCompressOptions()

    private var bottomAnimation: Animation? = null
    private var topAnimation: Animation? = null
    /**
     * Fitted image size from getBitmap, handed to brush_view on its first setup.
     */
    private var bitmapWidth = 0
    private var bitmapHeight = 0

    private var currentModeTiltShift = 0
    private var currentOffsetBlurOut = 0
    private var currentOffsetBlur = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_blur, container, false)
    }

    /**
     * initView runs before initEvent, and both look up views from the inflated layout; initImage
     * inside initView registers the layout listener that later produces the bitmaps.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
    }


    /**
     * Bitmap work is deferred: initImage only registers a listener, so originalBitmap is still
     * null when this method returns.
     */
    private fun initView() {
        initImage()
        initRecycleEdit()
        // One RecycleManager feeds both the color list and the effect list; changeColor and
        // changeModeBlur clear the selection in the other list.
        recycleManager = RecycleManager(this, context!!).apply {
            initRecycleColor(requireView().findViewById(R.id.recycle_color))
        }
        recycleManager?.initRecycleTypeBlur(requireView().findViewById(R.id.recycle_effect))

        // blur_out_view is handed its own undo/redo row, icons and next layout; these are separate
        // from the main undo/redo icons that clickUndo and clickRedo tint.
        requireView().findViewById<SomeView>(R.id.blur_out_view)?.setView(
            requireView().findViewById(R.id.layout_undo_redu),
            requireView().findViewById(R.id.img_undo_blur),
            requireView().findViewById(R.id.img_redo_blur),
            requireView().findViewById(R.id.layout_next)
        )

        bottomAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom)
        topAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top)

        // The NEW badges show until the first blur-out or tilt-shift entry stores false under
        // KEY_NEW; a missing key counts as true.
        if (PhotorSharePreUtils.getBoolean(AppConst.KEY_NEW, true)) {
            requireView().findViewById<TextView>(R.id.txt_new).show()
            requireView().findViewById<TextView>(R.id.txt_new_2).show()
        }

    }

    /**
     * Four sliders report to this fragment's SeekBar callbacks, and fifteen views go through
     * PhotorTool.clickScaleView with this fragment as the OnCustomClickListener, whose
     * OnCustomClick dispatches on these same ids.
     */
    private fun initEvent() {
        requireView().findViewById<SeekBar>(R.id.seekbar_size).setOnSeekBarChangeListener(this)
        requireView().findViewById<SeekBar>(R.id.seekbar_offset).setOnSeekBarChangeListener(this)
        requireView().findViewById<SeekBar>(R.id.seekbar_opacity).setOnSeekBarChangeListener(this)
        requireView().findViewById<SeekBar>(R.id.seekbar_size_eraser_blur_out).setOnSeekBarChangeListener(this)

        PhotorTool.clickScaleView(requireView().findViewById<ImageView>(R.id.img_undo_blur), this)
        PhotorTool.clickScaleView(requireView().findViewById<ImageView>(R.id.img_redo_blur), this)
        PhotorTool.clickScaleView(requireView().findViewById<TextView>(R.id.btn_save_blur), this)
        PhotorTool.clickScaleView(requireView().findViewById<ImageView>(R.id.btn_save_bitmap), this)
        PhotorTool.clickScaleView(requireView().findViewById<TextView>(R.id.txt_cancel_blur), this)
        PhotorTool.clickScaleView(requireView().findViewById<TextView>(R.id.txt_none), this)
        PhotorTool.clickScaleView(requireView().findViewById<TextView>(R.id.txt_radial), this)
        PhotorTool.clickScaleView(requireView().findViewById<TextView>(R.id.txt_linear), this)
        PhotorTool.clickScaleView(requireView().findViewById<RelativeLayout>(R.id.layout_blur_out_mode), this)
        PhotorTool.clickScaleView(requireView().findViewById<RelativeLayout>(R.id.layout_tilt_shift_mode), this)
        PhotorTool.clickScaleView(requireView().findViewById<LinearLayout>(R.id.layout_blur_mode), this)
        PhotorTool.clickScaleView(requireView().findViewById<ImageView>(R.id.btn_cancel_edit), this)
        PhotorTool.clickScaleView(requireView().findViewById<TextView>(R.id.txt_next), this)
        PhotorTool.clickScaleView(requireView().findViewById<ImageView>(R.id.img_undo_blur_main), this)
        PhotorTool.clickScaleView(requireView().findViewById<ImageView>(R.id.img_redo_blur_main), this)

        disableTouchEvent()


        // Jumps the tool list to its last item and hides the forward arrow.
        requireView().findViewById<ImageView>(R.id.img_next).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.recycle_edit_blur).smoothScrollToPosition(datasourceEdit.size() - 1)
            requireView().findViewById<ImageView>(R.id.img_next).gone()
        }

        // Arrow hints for the tool list apply only in POINT mode. When scrolling changes state,
        // img_pre shows only if the list can no longer scroll toward its end.
        requireView().findViewById<RecyclerView>(R.id.recycle_edit_blur).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (currentMode == BlurType.POINT){
                    if (!recyclerView.canScrollHorizontally(1)) {
                        requireView().findViewById<ImageView>(R.id.img_pre).show()
                    } else {
                        requireView().findViewById<ImageView>(R.id.img_pre).gone()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if(currentMode == BlurType.POINT){
                    // Moving back (dx < 0) restores the forward arrow and hides the back arrow;
                    // moving forward (dx > 0) hides the forward arrow.
                    if (dx < 0) {
                        requireView().findViewById<ImageView>(R.id.img_next)?.show()
                        requireView().findViewById<ImageView>(R.id.img_pre)?.gone()
                    }

                    if (dx > 0) {
                        requireView().findViewById<ImageView>(R.id.img_next)?.gone()
                    }
                }

            }
        })

        requireView().findViewById<ImageView>(R.id.img_pre).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.recycle_edit_blur)
                ?.smoothScrollToPosition(0)
        }

        // Tapping the tutorial overlay stops the looping hand animation before hiding it, the same
        // steps onBackPressedSupport takes.
        requireView().findViewById<RelativeLayout>(R.id.layout_tuto_blur_out).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.img_tay).clearAnimation()
            requireView().findViewById<RelativeLayout>(R.id.layout_tuto_blur_out).gone()
        }

    }

    /**
     * The listener removes itself on the first layout pass, so the size is read once, after width
     * and height are known, and getBitmap runs only once.
     */
    private fun initImage() {

        requireView().findViewById<RelativeLayout>(R.id.layout_save_image)!!.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    PhotorTool.removeGlobalOnLayoutListener(requireView().findViewById<RelativeLayout>(R.id.layout_save_image), this)

                    parentWidth = requireView().findViewById<RelativeLayout>(R.id.layout_save_image).width
                    parentHeight = requireView().findViewById<RelativeLayout>(R.id.layout_save_image).height
                    getBitmap()
                }
            })
    }

    /**
     * Glide shows the source at once; sizing the views and compressing follow. If the container
     * has not been measured yet, the ratios below are meaningless, which is why initImage calls
     * this only from the layout listener.
     */
    private fun getBitmap() {

        Glide.with(context!!).load(bm).into(requireView().findViewById(R.id.img_main_blur))

        val viewRatio = parentWidth.toFloat() / parentHeight.toFloat()
        if (bm == null) return
        val bmRatio = bm!!.width.toFloat() / bm!!.height
        val width: Int
        val height: Int
        // Fit-inside example: container 1080x1500 (ratio 0.72) and bitmap 4000x3000 (ratio 1.333).
        // The bitmap is wider, so width = 1080 and height = round(1080 / 1.333) = 810. A 1000x3000
        // bitmap (ratio 0.333) instead gives height 1500 and width round(0.333 * 1500) = 500.
        if (bmRatio > viewRatio) {
            width = parentWidth
            height = (parentWidth / bmRatio).roundToInt()
        } else {
            width = (bmRatio * parentHeight).roundToInt()
            height = parentHeight
        }
        // The container, brush view, blur-out view and tilt-shift layout all get the same fitted
        // size, so their coordinates line up with the image drawn inside them.
        requireView().findViewById<RelativeLayout>(R.id.layout_save_image).layoutParams.height = height
        requireView().findViewById<RelativeLayout>(R.id.layout_save_image).layoutParams.width = width

        requireView().findViewById<BrushDrawingView>(R.id.brush_view).layoutParams.height = height
        requireView().findViewById<BrushDrawingView>(R.id.brush_view).layoutParams.width = width

        requireView().findViewById<SomeView>(R.id.blur_out_view).layoutParams.height = height
        requireView().findViewById<SomeView>(R.id.blur_out_view).layoutParams.width = width

        requireView().findViewById<RelativeLayout>(R.id.layout_blur_shift).layoutParams.height = height
        requireView().findViewById<RelativeLayout>(R.id.layout_blur_shift).layoutParams.width = width

        bitmapWidth = width
        bitmapHeight = height
        // compressOptions is set once here and reused for every snapshot in clickSaveBitmap.
        compressOptions.config = Bitmap.Config.ARGB_8888
        compressOptions.width = width
        compressOptions.height = height
        if (bm != null) {
            // The fitted size is captured for the fallback inside the async callback.
            val targetWidth = width
            val targetHeight = height
            Tiny
                .getInstance()
                .source(bm)
                .asBitmap()
                .withOptions(compressOptions)
                .compress(object : BitmapCallback {
                    override fun callback(isSuccess: Boolean, bitmap: Bitmap?, t: Throwable?) {
                        // If compression fails, the source is scaled to the fitted size with
                        // filtering instead.
                        originalBitmap = if (isSuccess) bitmap else Bitmap.createScaledBitmap(bm!!, targetWidth, targetHeight, true)
                        // Copied so that later replacements of originalBitmap leave this starting
                        // image unchanged.
                        firstBitmap = originalBitmap?.copy(originalBitmap?.config, true)

                        requireView().findViewById<SomeView>(R.id.blur_out_view)?.setFirstBitmap(firstBitmap)

                    }
                })
        }

    }

    /**
     * Takes the string resource id of the chosen tool. hideAllEdit runs first, so only the panel
     * for the chosen tool ends up visible; some tools also set the brush of the active view.
     */
    internal fun changeEditMode(name: Int) {
        hideAllEdit()
        when (name) {
            R.string.effect -> {
                vLogEvent("Editscreen_EffectFBB_clicked")
                // Picking effect or color in blur-out mode turns off the eraser mode that the
                // eraser tool switches on.
                if (currentMode == BlurType.OUT) requireView().findViewById<SomeView>(R.id.blur_out_view)?.isModeEraser(false)
                requireView().findViewById<RecyclerView>(R.id.recycle_effect)!!.show()
            }
            R.string.size -> {
                vLogEvent("Editscreen_SizeFBB_draged")
                requireView().findViewById<LinearLayout>(R.id.layout_size_blur)!!.show()
                requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.brushBlur()
            }
            R.string.opacity -> {
                vLogEvent("Editscreen_OpacityFBB_draged")
                if (currentMode == BlurType.OUT) {
                    requireView().findViewById<SomeView>(R.id.blur_out_view)?.isModeEraser(false)
                } else {
                    requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.brushBlur()
                }

                requireView().findViewById<LinearLayout>(R.id.layout_opacity)!!.show()
            }
            R.string.offset -> {
                vLogEvent("Editscreen_OffsetFBB_draged")
                requireView().findViewById<LinearLayout>(R.id.layout_offset)!!.show()
            }
            // Eraser behaves per mode: brush_view switches to its eraser brush, blur_out_view
            // enters eraser mode with its own size panel, and tiltShiftBlur gets mode 3, beside
            // the 0, 1 and 2 sent by the none, radial and linear buttons.
            R.string.eraser -> {
                vLogEvent("Editscreen_EraserFBB_draged")
                when (currentMode) {
                    BlurType.POINT -> {
                        requireView().findViewById<LinearLayout>(R.id.layout_size_blur)!!.show()
                        requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.brushEraser()
                    }
                    BlurType.OUT -> {
                        requireView().findViewById<SomeView>(R.id.blur_out_view)?.isModeEraser(true)
                        requireView().findViewById<LinearLayout>(R.id.layout_size_eraser_blur_Out).show()
                    }
                    BlurType.SHIFT -> {
                        tiltShiftBlur?.changeModeTiltShift(3)
                        requireView().findViewById<LinearLayout>(R.id.layout_size_eraser_tilt).show()
                    }
                }
            }

            R.string.color -> {
                vLogEvent("Editscreen_ColorFBB_clicked")
                if (currentMode == BlurType.OUT) requireView().findViewById<SomeView>(R.id.blur_out_view)?.isModeEraser(false)
                requireView().findViewById<RecyclerView>(R.id.recycle_color)!!.show()
            }
            R.string.mode -> {
                vLogEvent("Editscreen_ModeFBBT_clicked")
                requireView().findViewById<LinearLayout>(R.id.layout_mode_tiltshift).show()
            }
        }
    }

    /**
     * Fills the tool list with the brush-mode tools before setup; InitRecycleEditSetup is given
     * this fragment.
     */
    private fun initRecycleEdit() {
        datasourceEdit.addAll(dataManager.listEditBlur)
        requireView().findViewById<RecyclerView>(R.id.recycle_edit_blur)
            .setup(InitRecycleEditSetup(this))

    }

    /**
     * Edit layout: the save toolbar and bottom bar go away, the blur toolbar slides in from the
     * top and the tool list from the bottom; changeLayoutToHomeBlur reverses this.
     */
    private fun changeLayoutToEdit() {
        requireView().findViewById<View>(R.id.layout_toolbar_save).hide()
        requireView().findViewById<View>(R.id.bottom_blur).gone()

        requireView().findViewById<View>(R.id.layout_toolbar_blur).show()
        requireView().findViewById<View>(R.id.layout_toolbar_blur).startAnimation(topAnimation)

        requireView().findViewById<RecyclerView>(R.id.recycle_edit_blur).show()
        requireView().findViewById<RecyclerView>(R.id.recycle_edit_blur).startAnimation(bottomAnimation)
    }

    // hide all detail edit panels
    private fun hideAllEdit() {
        // Also tints the brush undo and redo icons grey, the same tint setModeForImage uses for an
        // unusable icon.
        requireView().findViewById<ImageView>(R.id.img_undo_blur).setColorFilter(resources.getColor(R.color.grey_2))
        requireView().findViewById<ImageView>(R.id.img_redo_blur).setColorFilter(resources.getColor(R.color.grey_2))
        requireView().findViewById<LinearLayout>(R.id.layout_mode_tiltshift)!!.gone()
        requireView().findViewById<LinearLayout>(R.id.layout_size_blur)!!.gone()
        requireView().findViewById<LinearLayout>(R.id.layout_size_eraser)!!.gone()
        requireView().findViewById<LinearLayout>(R.id.layout_size_eraser_blur_Out)!!.gone()
        requireView().findViewById<LinearLayout>(R.id.layout_opacity)!!.gone()
        requireView().findViewById<LinearLayout>(R.id.layout_offset)!!.gone()
        requireView().findViewById<RecyclerView>(R.id.recycle_color)!!.gone()
        requireView().findViewById<RecyclerView>(R.id.recycle_effect)!!.gone()
        requireView().findViewById<RelativeLayout>(R.id.layout_next).gone()

    }

    /**
     * Writes originalBitmap, the latest committed image, as a JPG and reports to
     * ClickSaveResultListener; nothing happens while originalBitmap is null.
     */
    private fun clickSave() {
        vLogEvent("editscreen_donebutton_clicked")
        if (originalBitmap != null) {
            ViewToBitmap.of(originalBitmap!!)
                .toJPG()
                .setOnSaveResultListener(ClickSaveResultListener(this))
                .saveBitmap(context!!)
        }
    }

    internal fun nextGift(path: String) {
        hideDialog()
    }

    /**
     * Enters brush mode with the first tool selected and the list scrolled to its start. The first
     * entry gives brush_view originalBitmap with the fitted size, progress bar and undo/redo
     * icons; later entries only pass the current originalBitmap, so committed edits carry over.
     */
    private fun clickBlurMode() {
        vLogEvent("editscreen_blurbutton_clicked")
        changeLayoutToEdit()
        datasourceEdit.clear()
        datasourceEdit.addAll(dataManager.listEditBlur)
        datasourceEdit.selectAt(0)
        requireView().findViewById<RecyclerView>(R.id.recycle_edit_blur)?.scrollToPosition(0)
        requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.show()
        requireView().findViewById<LinearLayout>(R.id.layout_undo_redu).show()
        requireView().findViewById<LinearLayout>(R.id.layout_size_blur).show()

        requireView().findViewById<ImageView>(R.id.img_next).show()

        currentMode = BlurType.POINT
        if (!isInitBlurMode) {
            isInitBlurMode = true
            requireView().findViewById<BrushDrawingView>(R.id.brush_view)
                .setBitmap(
                    originalBitmap,
                    bitmapWidth,
                    bitmapHeight,
                    requireView().findViewById(R.id.progress_bar_blur),
                    requireView().findViewById(R.id.img_undo_blur),
                    requireView().findViewById(R.id.img_redo_blur)
                )
        } else {
            requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.setBitmapBlur(originalBitmap)
        }
    }

    /**
     * Clears the first NEW badge and stores KEY_NEW false, so neither badge shows next time. The
     * tutorial is considered only on the first entry per fragment and only while the stored
     * KEY_TUTO count is 0 or 1; each showing adds one (0 to 1, 1 to 2), so it appears at most
     * twice.
     */
    private fun clickBlurOut() {
        vLogEvent("editscreen_bluroutbutton_clicked")
        if (requireView().findViewById<TextView>(R.id.txt_new).isShown) requireView().findViewById<TextView>(R.id.txt_new)
            .gone()
        PhotorSharePreUtils.putBoolean(AppConst.KEY_NEW, false)
        if (!isInitBlurOut) {
            isInitBlurOut = true
            var count = PhotorSharePreUtils.getInt(AppConst.KEY_TUTO, 0)
            if (count <= 1) {
                requireView().findViewById<RelativeLayout>(R.id.layout_tuto_blur_out).show()
                // MyAnimation on the hand image gets 100 dp converted to pixels, runs for 2000 ms
                // and repeats until the overlay is dismissed.
                val animation = MyAnimation(requireView().findViewById(R.id.img_tay), PhotorTool.convertDpToPixel(100f, context!!))
                animation.duration = 2000
                animation.repeatCount = Animation.INFINITE
                requireView().findViewById<ImageView>(R.id.img_tay).startAnimation(animation)
                count++
                PhotorSharePreUtils.putInt(AppConst.KEY_TUTO, count)
            }
        }
        // Each new blur-out session needs its own clickNext before clickSaveBitmap can save.
        isClickNext = false
        changeLayoutToEdit()
        datasourceEdit.clear()
        datasourceEdit.addAll(dataManager.listEditBlurOut)

        currentMode = BlurType.OUT
        requireView().findViewById<SomeView>(R.id.blur_out_view)?.show()
        requireView().findViewById<ImageView>(R.id.img_main_blur)?.show()
        // blur_out_view gets originalBitmap on every entry, so it starts from the latest committed
        // image.
        requireView().findViewById<SomeView>(R.id.blur_out_view)
            ?.setBitmap(originalBitmap, requireView().findViewById(R.id.progress_bar_blur))
    }

    /**
     * Enters tilt-shift mode with the first tool selected and the mode panel shown; the brush
     * undo/redo row is hidden in this mode.
     */
    private fun clickTiltShift() {
        vLogEvent("editscreen_tiltbutton_dragged")
        if (requireView().findViewById<TextView>(R.id.txt_new_2).isShown) requireView().findViewById<TextView>(R.id.txt_new_2)
            .gone()
        PhotorSharePreUtils.putBoolean(AppConst.KEY_NEW, false)
        changeLayoutToEdit()
        datasourceEdit.clear()
        datasourceEdit.addAll(dataManager.listEditTiltShift)

        datasourceEdit.selectAt(0)
        requireView().findViewById<LinearLayout>(R.id.layout_mode_tiltshift).show()
        requireView().findViewById<RelativeLayout>(R.id.layout_blur_shift).show()
        requireView().findViewById<LinearLayout>(R.id.layout_undo_redu).gone()
        currentMode = BlurType.SHIFT

        // TiltShiftBlur is built once; later entries only hand it the current originalBitmap.
        if (!isLoadTilt) {
            isLoadTilt = true
            loadBitmapTiltShift()
        } else {
            tiltShiftBlur?.setBitmap(originalBitmap)
        }
    }

    /**
     * A red tint marks a main undo/redo icon as usable, a grey tint as unusable.
     */
    private fun setModeForImage(img: ImageView, enable: Boolean) {
        if (enable) {
            img.setColorFilter(resources.getColor(R.color.red3))
        } else {
            img.setColorFilter(resources.getColor(R.color.grey_2))
        }
    }

    /**
     * Built with the Activity, both bitmaps, the tilt-shift layout, the main image view and the
     * progress bar; the !! calls throw if lifecycleActivity or context is null.
     */
    private fun loadBitmapTiltShift() {
        tiltShiftBlur = TiltShiftBlur(
            lifecycleActivity!!,
            context!!,
            firstBitmap,
            originalBitmap,
            requireView().findViewById(R.id.layout_blur_shift),
            requireView().findViewById(R.id.img_main_blur),
            requireView().findViewById(R.id.progress_bar_blur)
        )
    }

    /**
     * None, radial and linear follow one pattern: send 0, 1 or 2 to tiltShiftBlur, then give only
     * the chosen label the highlighted background and white text.
     */
    private fun clickNone() {
        vLogEvent("Editscreen_None FBBTmode_clicked")
        tiltShiftBlur?.changeModeTiltShift(0)
        requireView().findViewById<TextView>(R.id.txt_none).setBackgroundResource(R.drawable.background_edit_2)
        requireView().findViewById<TextView>(R.id.txt_radial).setBackgroundResource(0)
        requireView().findViewById<TextView>(R.id.txt_linear).setBackgroundResource(0)

        requireView().findViewById<TextView>(R.id.txt_none).setTextColor(Color.WHITE)
        requireView().findViewById<TextView>(R.id.txt_radial).setTextColor(Color.BLACK)
        requireView().findViewById<TextView>(R.id.txt_linear).setTextColor(Color.BLACK)
    }

    private fun clickRadial() {
        vLogEvent("Editscreen_RadialFBBTmode_clicked")

        tiltShiftBlur?.changeModeTiltShift(1)
        requireView().findViewById<TextView>(R.id.txt_none).setBackgroundResource(0)
        requireView().findViewById<TextView>(R.id.txt_radial).setBackgroundResource(R.drawable.background_edit_2)
        requireView().findViewById<TextView>(R.id.txt_linear).setBackgroundResource(0)

        requireView().findViewById<TextView>(R.id.txt_none).setTextColor(Color.BLACK)
        requireView().findViewById<TextView>(R.id.txt_radial).setTextColor(Color.WHITE)
        requireView().findViewById<TextView>(R.id.txt_linear).setTextColor(Color.BLACK)
    }

    private fun clickLinear() {
        vLogEvent("Editscreen_LinearFBBTmode_clicked")
        tiltShiftBlur?.changeModeTiltShift(2)

        requireView().findViewById<TextView>(R.id.txt_none).setBackgroundResource(0)
        requireView().findViewById<TextView>(R.id.txt_radial).setBackgroundResource(0)
        requireView().findViewById<TextView>(R.id.txt_linear).setBackgroundResource(R.drawable.background_edit_2)

        requireView().findViewById<TextView>(R.id.txt_none).setTextColor(Color.BLACK)
        requireView().findViewById<TextView>(R.id.txt_radial).setTextColor(Color.BLACK)
        requireView().findViewById<TextView>(R.id.txt_linear).setTextColor(Color.WHITE)
    }

    /**
     * Commits the active mode into originalBitmap. Brush mode first bakes its strokes with
     * saveImage. In blur-out mode, the first press runs clickNext and returns; a later press with
     * isClickNext set goes on to save. The container is drawn into bitmapTmp, then compressed
     * asynchronously.
     */
    private fun clickSaveBitmap() {
        if (requireView().findViewById<BrushDrawingView>(R.id.brush_view).isShown) requireView().findViewById<BrushDrawingView>(
            R.id.brush_view
        ).saveImage()
        if (requireView().findViewById<SomeView>(R.id.blur_out_view).isShown && !isClickNext) {
            return clickNext()
        }
        requireView().findViewById<ProgressBar>(R.id.progress_bar_blur)?.show()

        val bitmapTmp = PhotorTool.getBitmap(requireView().findViewById(R.id.layout_save_image))
        // The current image is copied onto the undo stack before it is replaced, so undo can
        // restore it.
        mDrawnPaths.push(originalBitmap?.copy(originalBitmap?.config, true))
        // A new edit drops the undone states.
        mRedoPaths.clear()
        // With the redo stack now empty, the main redo icon turns grey.
        setModeForImage(requireView().findViewById(R.id.img_redo_blur_main), false)

        Tiny
            .getInstance()
            .source(bitmapTmp)
            .asBitmap()
            .withOptions(compressOptions)
            .compress(object : BitmapCallback {
                override fun callback(isSuccess: Boolean, bitmap: Bitmap?, t: Throwable?) {
                    // If compression fails, the uncompressed snapshot is used as is.
                    originalBitmap = if (isSuccess) bitmap else bitmapTmp

                    hasNewBitmap()
                }
            })
    }

    /**
     * Runs after each save: enables main undo, hides the progress bar, shows the new image and
     * returns to the home layout.
     */
    private fun hasNewBitmap() {
        setModeForImage(requireView().findViewById(R.id.img_undo_blur_main), true)
        requireView().findViewById<ProgressBar>(R.id.progress_bar_blur)?.gone()
        Glide.with(this)
            .load(originalBitmap)
            .into(requireView().findViewById(R.id.img_main_blur))

        changeLayoutToHomeBlur()
    }

    /**
     * Dispatches taps by view id. The brush undo/redo icons act on brush_view in POINT mode and on
     * blur_out_view otherwise; the main undo/redo icons walk the stacks of committed images.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v?.id) {
            R.id.btn_cancel_edit -> {
                changeLayoutToHomeBlur()
            }
            R.id.btn_save_bitmap -> {
                clickSaveBitmap()
            }
            R.id.btn_save_blur -> {
                clickSave()
            }
            R.id.img_undo_blur -> {
                if (currentMode == BlurType.POINT) {
                    requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.undo()
                } else {
                    requireView().findViewById<SomeView>(R.id.blur_out_view)?.undo()
                }

            }
            R.id.img_redo_blur -> {
                if (currentMode == BlurType.POINT) {
                    requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.redo()
                } else {
                    requireView().findViewById<SomeView>(R.id.blur_out_view)?.redo()
                }

            }
            R.id.layout_blur_mode -> {
                clickBlurMode()
            }
            R.id.layout_blur_out_mode -> {
                clickBlurOut()
            }
            R.id.layout_tilt_shift_mode -> {
                clickTiltShift()
            }
            R.id.txt_next -> {
                clickNext()
            }
            R.id.img_undo_blur_main -> {
                clickUndo()
            }
            R.id.img_redo_blur_main -> {
                clickRedo()
            }
            R.id.txt_none -> {
                clickNone()
            }
            R.id.txt_radial -> {
                clickRadial()
            }
            R.id.txt_linear -> {
                clickLinear()
            }
            R.id.txt_cancel_blur -> {
                vLogEvent("editscreen_cancelbutton_clicked")
                pop()
            }
        }
    }

    /**
     * Swaps originalBitmap with the top of the undo stack: the current image is copied onto the
     * redo stack, then the popped one becomes current. Example: stack [A, B] with current C gives
     * current B, stack [A] and redo [C]. The undo icon turns grey when the stack held one entry
     * before the pop.
     */
    private fun clickUndo() {
        vLogEvent("editscreen_undobutton_clicked")
        if (!mDrawnPaths.empty()) {
            if (mDrawnPaths.size == 1) {
                setModeForImage(requireView().findViewById(R.id.img_undo_blur_main), false)
            }
            mRedoPaths.push(originalBitmap?.copy(originalBitmap?.config, true))
            originalBitmap = mDrawnPaths.pop()

            setModeForImage(requireView().findViewById(R.id.img_redo_blur_main), true)

            Glide.with(this)
                .load(originalBitmap)
                .into(requireView().findViewById(R.id.img_main_blur))
        }
    }

    /**
     * Mirror of clickUndo. Continuing the example, redo greys its icon because the redo stack
     * holds one entry, pushes B back giving [A, B], and makes C current again.
     */
    private fun clickRedo() {
        vLogEvent("editscreen_redobutton_clicked")
        if (!mRedoPaths.empty()) {
            if (mRedoPaths.size == 1) {
                setModeForImage(requireView().findViewById(R.id.img_redo_blur_main), false)
            }

            mDrawnPaths.push(originalBitmap?.copy(originalBitmap?.config, true))
            originalBitmap = mRedoPaths.pop()

            setModeForImage(requireView().findViewById(R.id.img_undo_blur_main), true)

            Glide.with(this)
                .load(originalBitmap)
                .into(requireView().findViewById(R.id.img_main_blur))
        }
    }

    /**
     * Commits the blur-out selection only when blur_out_view has at least one point: it saves the
     * view's bitmap, hides the next and undo/redo rows, sets isClickNext and shows the opacity
     * panel with the first tool selected. With no points it does nothing, so clickSaveBitmap keeps
     * routing here.
     */
    private fun clickNext() {
        if (requireView().findViewById<SomeView>(R.id.blur_out_view)?.points != null && requireView().findViewById<SomeView>(R.id.blur_out_view).points.size != 0) {
            requireView().findViewById<SomeView>(R.id.blur_out_view)?.saveBitmap()
            requireView().findViewById<RelativeLayout>(R.id.layout_next).gone()
            requireView().findViewById<LinearLayout>(R.id.layout_undo_redu).gone()
            isClickNext = true
            datasourceEdit.selectAt(0)
            requireView().findViewById<LinearLayout>(R.id.layout_opacity).show()
        }

    }

    /**
     * Back closes the innermost layer first: the tutorial overlay, then the edit layout, then the
     * fragment through pop. It returns true in every case, marking the press as handled.
     */
    override fun onBackPressedSupport(): Boolean {
        if (requireView().findViewById<RelativeLayout>(R.id.layout_tuto_blur_out).isShown) {
            requireView().findViewById<ImageView>(R.id.img_tay).clearAnimation()
            requireView().findViewById<RelativeLayout>(R.id.layout_tuto_blur_out).gone()
        } else {
            if (requireView().findViewById<View>(R.id.layout_toolbar_blur).isShown) {
                changeLayoutToHomeBlur()
            } else {
                pop()
            }
        }
        return true
    }

    /**
     * Live updates while dragging: the size and eraser sliders drive setBrushCircle, and offset
     * reaches brush_view only in POINT mode. Opacity is applied only when the drag ends.
     */
    override fun onProgressChanged(seekbar: SeekBar, newProgress: Int, fromUser: Boolean) {
        val valueChange = seekbar.progress
        when (seekbar.id) {
            R.id.seekbar_size -> {
                requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.setBrushCircle(valueChange)
            }

            R.id.seekbar_offset -> {
                if (currentMode == BlurType.POINT) {
                    requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.setOffset(valueChange)
                }

            }
            R.id.seekbar_size_eraser_blur_out -> {
                requireView().findViewById<SomeView>(R.id.blur_out_view)?.setBrushCircle(valueChange)
            }
            else -> {
            }
        }
    }

    override fun onStartTrackingTouch(seekbar: SeekBar) {}
    /**
     * Values committed on release: brush size, the opacity slider as setRadius on the active mode
     * (tiltShiftBlur in the else branch), and the blur-out eraser size. Only the size slider's
     * value is stored, in current_size_blur.
     */
    override fun onStopTrackingTouch(seekbar: SeekBar) {
        val valueChange = seekbar.progress
        when (seekbar.id) {
            R.id.seekbar_size -> {
                requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.setBrushSize(valueChange)
                current_size_blur = valueChange
            }

            R.id.seekbar_opacity -> {
                when (currentMode) {
                    BlurType.POINT -> requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.setRadius(valueChange)
                    BlurType.OUT -> requireView().findViewById<SomeView>(R.id.blur_out_view)?.setRadius(valueChange)
                    else -> tiltShiftBlur?.setRadius(valueChange)
                }

            }

            R.id.seekbar_size_eraser_blur_out -> {
                requireView().findViewById<SomeView>(R.id.blur_out_view)?.setBrushSize(valueChange)
            }
            else -> {
            }
        }
    }

    /**
     * Returns to the home layout. gcAndFinalize runs first, then every edit panel and mode view is
     * hidden, and the save toolbar and bottom bar animate back in.
     */
    private fun changeLayoutToHomeBlur() {
        gcAndFinalize()
        hideAllEdit()
        requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.gone()
        requireView().findViewById<SomeView>(R.id.blur_out_view)?.gone()
        requireView().findViewById<RelativeLayout>(R.id.layout_blur_shift).gone()
        requireView().findViewById<View>(R.id.layout_toolbar_blur).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_size_eraser_blur_Out).gone()

        requireView().findViewById<View>(R.id.layout_toolbar_save).show()
        requireView().findViewById<View>(R.id.layout_toolbar_save).startAnimation(topAnimation)
        requireView().findViewById<RecyclerView>(R.id.recycle_edit_blur).hide()
        requireView().findViewById<ImageView>(R.id.img_next).gone()

        requireView().findViewById<View>(R.id.bottom_blur).show()
        requireView().findViewById<View>(R.id.bottom_blur).startAnimation(bottomAnimation)

    }

    /**
     * Sends the chosen color to the active mode and clears the effect list's selection, so after
     * this only the color list shows a selection. The index only picks the event name: 7 and 8 log
     * the same name, and any index outside 0 to 10 logs an empty name.
     */
    override fun changeColor(color: String, index: Int) {
        when (currentMode) {
            BlurType.POINT -> requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.changeColorBlur(color)
            BlurType.OUT -> requireView().findViewById<SomeView>(R.id.blur_out_view)?.changeColorBlur(color)
            BlurType.SHIFT -> tiltShiftBlur?.changeColorBlur(color)
        }
        recycleManager?.dataSourceTypeBlur?.deselectAll()
        val name = when (index) {
            0 -> "Editscreen_BlueFBBcolor_clicked"
            1 -> "Editscreen_YellowFBBcolor_clicked"
            2 -> "Editscreen_OrangeFBBcolor_clicked"
            3 -> "Editscreen_Light greenFBBcolor_clicked"
            4 -> "Editscreen_GreyFBBcolor_clicked"
            5 -> "Editscreen_VioletFBBcolor_clicked"
            6 -> "Editscreen_WhiteFBBcolor_clicked"
            7, 8 -> "Editscreen_SkyBlueFBBcolor_clicked"
            9 -> "Editscreen_PinkFBBcolor_clicked"
            10 -> "Editscreen_PinkbabyFBBcolor_clicked"
            else -> ""
        }
        vLogEvent(name)
    }


    /**
     * The mode is a drawable id. Three known ids log an event, and any id is passed to the active
     * mode's setTypeBlur; the color list's selection is then cleared, the counterpart of
     * changeColor.
     */
    override fun changeModeBlur(mode: Int) {
        when (mode) {
            R.drawable.ic_mosiac -> vLogEvent("Editscreen_MosaicFBBeffect_clicked")
            R.drawable.ic_normal -> vLogEvent("Editscreen_NormalFBBeffect_clicked")
            R.drawable.ic_wind -> vLogEvent("Editscreen_WindFBBeffect_clicked")
        }
        when (currentMode) {
            BlurType.POINT -> requireView().findViewById<BrushDrawingView>(R.id.brush_view)?.setTypeBlur(mode)
            BlurType.OUT -> requireView().findViewById<SomeView>(R.id.blur_out_view)?.setTypeBlur(mode)
            BlurType.SHIFT -> tiltShiftBlur?.setTypeBlur(mode)
        }


        recycleManager?.dataSourceColor?.deselectAll()

    }

    enum class TYPE_BLUR {
        NORMAL, PIXEL, PAINT
    }

    // keep touches on the tool panels from reaching the views below
    private fun disableTouchEvent() {
        // Each listed panel gets the same DisableTouchListener.
        requireView().findViewById<LinearLayout>(R.id.layout_size_blur)?.setOnTouchListener(DisableTouchListener)
        requireView().findViewById<LinearLayout>(R.id.layout_size_eraser)?.setOnTouchListener(DisableTouchListener)
        requireView().findViewById<LinearLayout>(R.id.layout_offset)?.setOnTouchListener(DisableTouchListener)
        requireView().findViewById<LinearLayout>(R.id.layout_opacity)?.setOnTouchListener(DisableTouchListener)
        requireView().findViewById<LinearLayout>(R.id.layout_mode_tiltshift)?.setOnTouchListener(DisableTouchListener)
    }

    /**
     * Main undo and redo stacks of whole committed images, separate from the undo/redo that
     * brush_view and blur_out_view run on their own icons. They are declared last but initialized
     * at construction with the other properties, before any click can reach them.
     */
    private val mDrawnPaths: Stack<Bitmap?> = Stack()
    private val mRedoPaths: Stack<Bitmap?> = Stack()

}
