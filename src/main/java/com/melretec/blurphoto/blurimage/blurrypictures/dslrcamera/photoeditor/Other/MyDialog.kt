/*
 * Wraps a custom view in an AlertDialog whose window background is transparent.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.app.AlertDialog

class MyDialog(val view: View, val context: Context){

    val dialog: Dialog = AlertDialog.Builder(context).setView(view).create()

    init {
        // The window exists after create(). Clearing its background lets the custom view's own
        // shape show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
