/*
 * Previews a saved image whose file path comes in the "image_url" argument, and lets the user set
 * it as the wallpaper, share it, delete it or close the preview. Glide loads the path into the
 * preview and, separately, decodes it into bm. Wallpaper and share both wait until that decode has
 * finished. Deleting removes the file, asks the media scanner to rescan the path, and pops back
 * only after the scan reports completion.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.ToolsImage
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.model.RoomWithRxJavaViewModel
import com.snatik.storage.Storage
import com.thekhaeng.pushdownanim.PushDownAnim

class SetImageFragment : BaseFragmentNew(), View.OnClickListener {

    /**
     * Assigned only when Glide finishes decoding. Until then it is uninitialized, which
     * setWallpaper and gotoShare check for.
     */
    lateinit var bm: Bitmap
    /**
     * Read once, on first use. It defaults to an empty string when the key is absent, and the !!
     * throws if the fragment was created without arguments.
     */
    val urlImage: String by lazy {
        arguments!!.getString("image_url", "")
    }

    /**
     * Created on first access from the activity's provider, so it is shared with the other
     * fragments of the same activity.
     */
    val viewmodel: RoomWithRxJavaViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(RoomWithRxJavaViewModel(requireActivity().application)::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same path feeds two requests: this one for display, and the next one to fill bm for
        // the wallpaper and share actions.
        Glide.with(this).load(urlImage)
            .into(requireView().findViewById<ImageView>(R.id.image_preview_set))
        Glide.with(this).asBitmap().load(urlImage)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // After this assignment, the isInitialized checks in setWallpaper and
                    // gotoShare pass.
                    bm = resource

                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        Log.d("SetImageFragment", urlImage)
        // Each button's taps go to onClick. Unlike the save screen, there is no one-second tap
        // filter here.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(R.id.ic_close_preview))
            .setOnClickListener(this)

        PushDownAnim.setPushDownAnimTo(requireView().findViewById<Button>(R.id.button_set_bg))
            .setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<Button>(R.id.button_share_at_set))
            .setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<Button>(R.id.button_delete_set))
            .setOnClickListener(this)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<Button>(R.id.button_set_bg))
            .setOnClickListener(this)
    }

    /**
     * If the file does not exist, nothing happens and no message is shown. After a successful
     * delete, the path is rescanned so the media store can drop its entry, and the screen closes
     * from the scan callback. A failed delete shows a toast and keeps the screen open.
     */
    private fun deleteImageStorage() {
        val storage = Storage(requireContext())
        if (storage.isFileExist(urlImage)) {
            if (storage.deleteFile(urlImage)) {
                Toast.makeText(requireContext(), "Image deleted", Toast.LENGTH_SHORT).show()
                // Scanning a path that no longer exists lets the media store update its record of
                // that file before the screen is left.
                MediaScannerConnection.scanFile(
                    requireContext(),
                    arrayOf(urlImage),
                    null,
                    object : MediaScannerConnection.MediaScannerConnectionClient {
                        override fun onMediaScannerConnected() {
                        }

                        override fun onScanCompleted(
                            path: String?,
                            uri: Uri?
                        ) {
                            // The scanner calls back on its own thread; navigation runs on the main one,
                            // and only while the screen is still shown.
                            activity?.runOnUiThread {
                            view?.let { Navigation.findNavController(it)
                                .popBackStack() }
                            }
                        }
                    })

            } else {
                Toast.makeText(requireContext(), "Delete failed", Toast.LENGTH_SHORT).show()

            }
        }
    }



    /**
     * The share is skipped until Glide has decoded the bitmap.
     */
    private fun gotoShare(){
        if (::bm.isInitialized) ToolsImage().share(bm,requireContext())

    }

    private fun setWallpaper(){
        // The manager comes from the current context, and it is used only when a bitmap is ready.
        var wallpaperManager : WallpaperManager = WallpaperManager.getInstance(requireContext())
        // A tap before decoding finishes does nothing.
        if (::bm.isInitialized){

            // Replaces the system wallpaper with the decoded bitmap, at the size Glide produced.
            wallpaperManager.setBitmap(bm)

            Toast.makeText(requireContext(),getString(R.string.set_to_wallpaper),Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Delete is checked first. The other ids go through the when block, and any unmatched id is
     * ignored.
     */
    override fun onClick(v: View) {
        val id: Int = v.id
        if (id != R.id.button_delete_set) {
            when(id) {
                R.id.button_set_bg-> {
                    vLogEvent(
                        "Savedimage2_Setasbg_clicked"
                    )
                    setWallpaper()

                }
                R.id.button_share_at_set-> {

                    vLogEvent(
                        "Savedimage2_Share_clicked"
                    )
                    gotoShare()
                }
                R.id.ic_close_preview-> {
                    vLogEvent(
                        "Savedimage2_Cancelchoosepic_clicked"
                    )
                    Navigation.findNavController(requireView()).popBackStack()
                }
            }
        } else {
            vLogEvent(
                "Savedimage2_Delete_clicked"
            )
            deleteImageStorage()
        }
    }

}
