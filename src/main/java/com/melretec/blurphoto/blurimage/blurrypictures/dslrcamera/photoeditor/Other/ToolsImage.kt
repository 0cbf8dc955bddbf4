/*
 * Shares and stores edited images. share compresses the bitmap to JPEG at quality 100 in memory
 * and writes it to one fixed file in the external storage root. It then offers that file through a
 * chooser, using a FileProvider content URI with read permission granted. save wraps the bytes in
 * ImgUser and hands them to addImage of the activity-scoped RoomWithRxJavaViewModel. That work is
 * subscribed on the io scheduler and observed on the main thread, with an empty completion action
 * and no error handler.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.model.ImgUser
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.model.RoomWithRxJavaViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ToolsImage(): ImageTools {
    override fun share(bitmap: Bitmap, context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/jpeg"
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // The path is fixed, so each share overwrites the file left by the previous one.
        val path = Environment.getExternalStorageDirectory().toString() + File.separator + "img" + ".jpeg"
        val f = File(path)
        try {
            // createNewFile returns false when the file exists; FileOutputStream then truncates it
            // before writing.
            f.createNewFile()
            FileOutputStream(f).use { it.write(bytes.toByteArray()) }
        } catch (e: IOException) {
            // Nothing is shared when the file could not be written.
            return
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // FileProvider throws IllegalArgumentException if the authority or the file's location is
        // not one the provider is configured for.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor" + ".provider", f))
        context.startActivity(Intent.createChooser(intent, "share image"))
    }

    @SuppressLint("CheckResult")
    override fun save(activity: FragmentActivity, byteArray: ByteArray) {
        // ViewModelProviders returns the instance kept for this activity; the
        // RoomWithRxJavaViewModel built here only supplies its class.
        ViewModelProviders.of(activity).get(RoomWithRxJavaViewModel(activity.application).javaClass).addImage(ImgUser(byteArray)).subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()
        ).subscribe(Action { })
    }
}
