/*
 * Handles the yes answer on the exit dialog: logs an event named for the auto or quick blur mode,
 * closes the dialog, then passes the back-stack pop to checkShowAd as its callback.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment

import android.content.DialogInterface
import androidx.navigation.Navigation

internal class ExitDialogListener(private val fragment: FragmentBlur) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (fragment.isAutoBlur)
            fragment.vLogEvent("Dialogexitautoblur2_Yes_clicked")
        else
            fragment.vLogEvent("Dialogexitquickblur2_Yes_clicked")
        // The editor is left only once the ad check has finished.
        dialog.dismiss()
        fragment.checkShowAd {
            Navigation.findNavController(fragment.requireView()).popBackStack()
        }
    }
}
