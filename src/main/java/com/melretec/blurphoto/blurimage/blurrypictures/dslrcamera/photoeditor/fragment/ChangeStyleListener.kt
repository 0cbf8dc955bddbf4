package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.LoadBitmapFromView
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyView
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R

/**
 * Hands the styled picture to mv as applyBlur does with the blurred one: the styled picture
 * is shown in image_original, view_change is captured into mv, then image_original gets the sharp
 * photo back and the erased strokes are replayed. Both answers keep image_original itself, since
 * Glide cannot start another load from inside its callbacks.
 */
internal class ChangeStyleListener(private val fragment: FragmentBlur) : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable?, model: Any?, target: Target<Drawable>?,
        dataSource: DataSource?, isFirstResource: Boolean
    ): Boolean {
        val view = fragment.requireView()
        val original = view.findViewById<ImageView>(R.id.image_original)
        original.setImageDrawable(resource)
        view.findViewById<MyView>(R.id.mv).setBitmapForView(LoadBitmapFromView(view.findViewById<FrameLayout>(R.id.view_change)).get())
        original.setImageBitmap(fragment.bitmap)
        view.findViewById<MyView>(R.id.mv).drawAgain()
        return true
    }

    /**
     * The filter could not run (e.g. no OpenGL ES): the sharp photo stays in image_original and
     * mv keeps its picture.
     */
    override fun onLoadFailed(
        e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
    ): Boolean {
        fragment.requireView().findViewById<ImageView>(R.id.image_original).setImageBitmap(fragment.bitmap)
        return true
    }
}
