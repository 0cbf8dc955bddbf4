package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.view.doOnLayout
import androidx.lifecycle.Observer
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R

internal class ImageCropObserver(private val fragment: FragmentBlur) : Observer<Bitmap> {
    override fun onChanged(bitmap: Bitmap) {
        fragment.bitmap = bitmap
        fragment.requireView().findViewById<ImageView>(R.id.image_original).setImageBitmap(bitmap)
        // doBlur takes snapshots of the views, so it waits until the photo has been laid out.
        fragment.requireView().doOnLayout { fragment.doBlur() }
    }
}
