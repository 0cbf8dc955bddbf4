/*
 * Renders a view's current drawing into a new ARGB_8888 bitmap of the same size, once, at
 * construction.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

class LoadBitmapFromView(v: View) {

    private var bm: Bitmap

    init {
        // The view must already be measured, because a zero width or height makes createBitmap
        // throw.
        bm = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bm)
        v.layout(v.left,v.top,v.right,v.bottom)
        v.draw(c)
    }

    fun get(): Bitmap {

        return bm
    }


}
