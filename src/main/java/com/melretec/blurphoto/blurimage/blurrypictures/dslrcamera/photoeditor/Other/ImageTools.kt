/*
 * Declares sharing of a Bitmap and saving of encoded image bytes.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other

import android.content.Context
import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity

interface ImageTools {
    fun share(bitmap: Bitmap, context: Context)
    fun save(activity: FragmentActivity, byteArray: ByteArray)
}
