/*
 * Crop screen: the image named by the "image_uri" argument is handed to Tiny, which reports back
 * through a callback, and the result is shown in a CropImageView. A horizontal list of five frame
 * choices changes the crop's aspect ratio, and Done starts an asynchronous crop. When the crop
 * completes, an ad is loaded and shown, and most of its endings pass the cropped bitmap to
 * changeFragment. That function stores the bitmap in the activity-scoped MyViewModel and navigates
 * to the blur screen that matches the feature value it observes there. Done and Cancel share
 * lastCliclTime to drop repeated taps.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyTextPaint
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyViewModel
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R
import com.syneno.blurimage.common.lastCliclTime
import com.syneno.blurimage.interfaces.ListStickerCallback
import com.syneno.blurimage.model.FrameAdapter
import com.syneno.blurimage.model.FrameModel
import com.theartofdev.edmodo.cropper.CropImageView
import com.volio.ads.AdCallback
import com.volio.ads.AdsController
import com.zxy.tiny.Tiny
import com.zxy.tiny.callback.BitmapCallback

class FragmentCropImage : BaseFragmentNew() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_crop_image, container, false)
    }

        override   fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MyTextPaint().TextPaint(getString(R.string.crop_photo),requireView().findViewById(com.syneno.blurimage.R.id.tv_crop),
        intArrayOf(Color.parseColor("#28C6E5"), Color.parseColor("#40F1CA")))

        // loadImage also registers the crop-complete listener, which the Done button's
        // getCroppedImageAsync call relies on to deliver its result.
        loadImage()
        frameCrop()

        requireView().findViewById<ImageView>(com.syneno.blurimage.R.id.ic_done).setOnClickListener {
            vLogEvent("Cropimage2_Done_clicked")
            // ignore taps that come within a second of the previous one
            if (SystemClock.elapsedRealtime() - lastCliclTime < 1000) return@setOnClickListener

            // lastCliclTime is shared with Cancel. For example, Done tapped at 10,000 ms followed
            // by Cancel at 10,600 ms gives 600 < 1000, so the Cancel tap is ignored.
            lastCliclTime = SystemClock.elapsedRealtime()

            // The cropped result does not come back here; it arrives in the
            // OnCropImageCompleteListener set in loadImage.
            requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2).getCroppedImageAsync()
        }

        requireView().findViewById<TextView>(com.syneno.blurimage.R.id.tv_cancel).setOnClickListener { view ->
            vLogEvent("Cropimage2_Cancel_clicked")
            if (SystemClock.elapsedRealtime() - lastCliclTime < 1000) return@setOnClickListener

            lastCliclTime = SystemClock.elapsedRealtime()
            Navigation.findNavController(view).popBackStack()
        }

    }

    private fun frameCrop() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(com.syneno.blurimage.R.id.rcv_frame_v2).layoutManager = layoutManager

        val list = ArrayList<FrameModel>()
        // Each model's type equals its list index, so the position the adapter reports can be used
        // directly to read the type.
        list.add(FrameModel(0, getString(R.string.custom), R.drawable.ic_custom))
        list.add(FrameModel(1, "1:1", R.drawable.ic_1x1))
        list.add(FrameModel(2, "3:2", R.drawable.ic_3x2))
        list.add(FrameModel(3, "9:16", R.drawable.ic_9x16))
        list.add(FrameModel(4, "16:9", R.drawable.ic_16x9))

        val adapter = FrameAdapter(context, list, object : ListStickerCallback {
            override fun onClickPosition(position: Int) {
                // Positions at or beyond the list size are ignored instead of throwing.
                if (position < list.size) {
                    setFrameCut(list[position].type)
                }

            }
        })
        requireView().findViewById<RecyclerView>(com.syneno.blurimage.R.id.rcv_frame_v2).adapter = adapter

    }

    /**
     * Type 0 unlocks the crop window, and types 1 to 4 lock it to a width:height ratio. The chosen
     * label is built into the analytics name; for example, type 2 logs
     * "Cropimage2_Crop_3:2_clicked".
     */
    private fun setFrameCut(type: Int) {
        var event = ""
        when (type) {

            0 -> {
                requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2)
                    .setFixedAspectRatio(false)
                event = "custom"
            }
            1 ->  {
                requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2).setFixedAspectRatio(true)
                requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2).setAspectRatio(1, 1)
                event = "1:1"
            }
            2 -> {
                requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2).setFixedAspectRatio(true)
                requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2).setAspectRatio(3, 2)
                event = "3:2"
            }
            3 -> {
                requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2).setFixedAspectRatio(true)
                requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2).setAspectRatio(9, 16)
                event = "9:16"
            }
            4 -> {
                requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2).setFixedAspectRatio(true)
                requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2).setAspectRatio(16, 9)
                event = "16:9"
            }
            else -> {}
        }
        // An unknown type leaves event empty, so the name logged is "Cropimage2_Crop__clicked".
        vLogEvent("Cropimage2_Crop_${event}_clicked")

    }

    private fun loadImage() {
        // With no arguments, this returns before the crop-complete listener below is registered.
        val args = arguments?:return
        // Null if the argument bundle has no "image_uri" entry.
        val imageUri = args.getString("image_uri")

        val options = Tiny.BitmapCompressOptions()

        // ARGB_8888 keeps full color and alpha at four bytes per pixel.
        options.config = Bitmap.Config.ARGB_8888

        Tiny.getInstance().source(imageUri).asBitmap().withOptions(options).compress(object : BitmapCallback{
            override fun callback(isSuccess: Boolean, bitmap: Bitmap?, t: Throwable?) {
                // The user may have left the screen before the compression answered.
                if (view == null) return
                // On failure, the CropImageView loads the original URI itself instead of using the
                // compressed bitmap.
                if (isSuccess) {
                    if (requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2) != null && bitmap != null) {
                        requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2).setImageBitmap(bitmap)
                    }
                } else {
                    if (requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2) != null)
                        requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2)
                            .setImageUriAsync(Uri.parse(imageUri))
                }
            }

        })

        // Receives the result of getCroppedImageAsync started by the Done button.
        requireView().findViewById<CropImageView>(com.syneno.blurimage.R.id.crop_view_v2)
            .setOnCropImageCompleteListener(object : CropImageView.OnCropImageCompleteListener {
                override fun onCropImageComplete(view: CropImageView?, result: CropImageView.CropResult?) {
                    // Every end of the ad but its close continues to changeFragment, which a crop
                    // without a bitmap never reaches; 5000L is the timeout value passed to loadAndShow.
                    AdsController.getInstance().loadAndShow(
                        "Crop_image_done",true,
                        getString(R.string.save_done_ad), null, null, lifecycle
                        , 5000L,
                        object : AdCallback {
                            // result or its bitmap may be null, and in that case nothing happens.
                            override fun onAdShow(network: String, adtype: String) {
                                result?.bitmap?.let { changeFragment(it) }
                            }

                            override fun onAdClose(adType: String) {
                            }

                            override fun onAdFailToLoad(messageError: String?) {
                                result?.bitmap?.let { changeFragment(it) }
                            }

                            override fun onAdOff() {
                                result?.bitmap?.let { changeFragment(it) }
                            }
                        })

                }

            })


    }



/**
 * Called once per completed crop, after the ad step. It returns without storing or navigating if
 * the fragment is detached.
 */
fun changeFragment(bitmap: Bitmap){
    if (activity == null) return
    // Scoped to the activity, so the destination blur fragments can read the same view model and
    // its cropped image.
    val viewModel =
        ViewModelProviders.of(activity!!).get(MyViewModel::class.java)
    viewModel.setImageCrop(bitmap)
    // The observer is tied to this fragment's lifecycle. Each feature value it receives triggers a
    // navigation, and values other than the four ids below do nothing.
    viewModel.getFeature().observe(this, object :Observer<Int>{
        override fun onChanged(feature: Int?) {
            when (feature) {
                // Auto and quick blur open the same destination.
                R.id.auto_blur, R.id.quick_blur -> {
                    Navigation.findNavController(
                        requireView()
                    )
                        .navigate(R.id.action_fragmentCropImage_to_fragmentBlur)
                }
                R.id.tilt_shift_blur -> {
                    Navigation.findNavController(
                        requireView()
                    )
                        .navigate(R.id.action_fragmentCropImage_to_tiltShiftBlur)
                }
                R.id.shape_blur -> {
                    Navigation.findNavController(
                        requireView()
                    )
                        .navigate(R.id.action_fragmentCropImage_to_fragmentShapeBlur)
                }
            }
        }

    })


}
}
