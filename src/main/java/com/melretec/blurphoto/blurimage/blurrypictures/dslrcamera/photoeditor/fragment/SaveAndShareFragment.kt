/*
 * Shows the finished image from the activity-scoped MyViewModel and lets the user save it as a
 * JPG, share it as a PNG, go back to editing or go home. Each image result is loaded twice by
 * Glide: once into the preview view and once decoded into the bitmap field that save and share
 * read. Until that decode lands, both actions do nothing. onClick routes every button tap and
 * drops taps that come within a second of the last accepted one. A successful save moves on to the
 * image library screen.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyViewModel
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R
import com.orhanobut.hawk.Hawk
import com.syneno.blurimage.common.AppConst
import com.syneno.blurimage.java.ViewToBitmap
import com.thekhaeng.pushdownanim.PushDownAnim
import com.volio.ads.AdsController

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SaveAndShareFragment : BaseFragmentNew(), View.OnClickListener {

    /**
     * Latest decoded image result. It is null until Glide delivers it, and saveImage and the share
     * branch skip their work while it is null.
     */
    var bitmap: Bitmap? = null
    lateinit var byteArray: ByteArray
    /**
     * Holds the SystemClock.elapsedRealtime of the last accepted tap. It starts at 0, so the first
     * tap passes as long as the device has been up for more than a second.
     */
    var lastClickTime: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_save_and_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vLogEvent(
            "Saveshare2_Show"
        )

        // Scoped to the activity, so this is the same MyViewModel instance that earlier screens
        // filled. The !! throws if the fragment has no activity.
        val viewmodel: MyViewModel =
            lifecycleActivity?.let { ViewModelProviders.of(it).get(MyViewModel::class.java) }!!

            // Bound to viewLifecycleOwner, so results stop arriving once the view is destroyed.
            // Each new result reloads both the preview and the bitmap.
            viewmodel.getImageResult().observe(viewLifecycleOwner, Observer{
            Glide.with(this).load(it).into(requireView().findViewById<ImageView>(R.id.image_to_save));
            // Decodes a separate Bitmap for save and share. onLoadCleared leaves the previous
            // bitmap in the field.
            Glide.with(this).asBitmap().load(it)
                .into(object : CustomTarget<Bitmap>(){
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        bitmap = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                })

        })

        // All four buttons get the press animation and send their taps to onClick.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<TextView>(R.id.tv_edit))
            .setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(R.id.ic_home))
            .setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<Button>(R.id.button_save))
            .setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<Button>(R.id.button_share))
            .setOnClickListener(this)

        loadAd()

    }

    private fun loadAd() {
        // Loads the "Save_and_share" ad into the layout_ad container.
        AdsController.getInstance().loadAndShow("Save_and_share", false, null, requireView().findViewById<LinearLayout>(R.id.layout_ad), null, null, null, null)
    }

    /**
     * The image is written as a JPG. The outcome arrives later through onSaveResult, which shows a
     * toast and navigates only on success.
     */
    private fun saveImage() {
        val bitmap = this.bitmap ?: return
        ViewToBitmap.of(bitmap).setOnSaveResultListener(object : ViewToBitmap.OnSaveResultListener {
            override fun onSaveResult(isSuccess: Boolean, mess: String?) {
                // The callback can arrive after the fragment lost its view, where requireView and
                // getString throw. The catch ends such a callback quietly. A failed save stays here.
                try {
                    Toast.makeText(context,
                        getString(if (isSuccess) R.string.save_success else R.string.save_failed), Toast.LENGTH_SHORT).show()
                    if (!isSuccess) return

                    Navigation.findNavController(requireView())
                        .navigate(R.id.action_saveAndShareFragment2_to_imageLibFragment2)
                } catch (e: Exception) {
                }
            }
        }).toJPG().saveBitmap(context)
    }

    /**
     * The bitmap is encoded as a PNG in memory, where the quality value of 100 has no effect. It
     * is then written to img.png at the root of external storage, and the same file is overwritten
     * on every share. createNewFile returns false for an existing file, and FileOutputStream
     * truncates it.
     */
    private fun shareImage(bm: Bitmap) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "image/png"
        val bytes = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        val f = File(Environment.getExternalStorageDirectory().toString() + File.separator + "img.png")
        try {
            f.createNewFile()
            FileOutputStream(f).use { it.write(bytes.toByteArray()) }
        } catch (e2: IOException) {
            // Nothing is shared when the file could not be written.
            return
        }
        // Lets the app the user picks open the content URI without any storage permission of its
        // own.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        sharingIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(
                requireContext(),
                "com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.provider",
                f
            )
        )
        startActivity(Intent.createChooser(sharingIntent, "share image"))
    }

    override fun onClick(v: View) {
        // Ignore taps that follow the previous one within a second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        // Taps are resolved in this order: home goes to the home fragment, edit pops back to the
        // editor, and save and share are handled in the when block. Any other id is ignored.
        val id: Int = v.id
        if (id != R.id.ic_home) {
            if (id != R.id.tv_edit) {
                when(id) {
                    R.id.button_save-> {
                        vLogEvent(
                            "Saveshare2_Save_clicked"
                        )
                        // Reads the stored rating flag, which is false when it was never written.
                        val isRate = Hawk.get("isRate", false)
                        // Sets isShowRateNew only if the user has not rated and AppConst.showRate is
                        // not already set.
                        if (!isRate && !AppConst.showRate) {
                            AppConst.isShowRateNew = true
                        }
                        // isShowRateNew is set before the save starts, so it is already in place
                        // when the library screen opens.
                        saveImage()
                    }
                    R.id.button_share-> {
                        vLogEvent(
                            "Saveshare2_Share_clicked"
                        )
                        bitmap?.let { shareImage(it) }
                    }
                }
            } else {
                vLogEvent(
                    "Saveshare2_Edit_clicked"
                )
                Navigation.findNavController(v).popBackStack()
            }
        } else {
            Navigation.findNavController(v).navigate(R.id.action_saveAndShareFragment2_to_fragmentHome_v2)
        }
    }
}
