/*
 * Asks MediaLoader for the device's photos and fills three lists from the callback. These hold
 * every photo path, every folder name, and the paths inside the folder named "ImageSaveBlur". The
 * getters return those same mutable lists, not copies. They are empty until onResult has run and
 * change in place once it does.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other

import androidx.fragment.app.FragmentActivity
import com.jiajunhui.xapp.medialoader.MediaLoader
import com.jiajunhui.xapp.medialoader.bean.PhotoFolder
import com.jiajunhui.xapp.medialoader.bean.PhotoItem
import com.jiajunhui.xapp.medialoader.bean.PhotoResult
import com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack

class LoadPhoto(activity: FragmentActivity) {
    private val listOfAppImage: MutableList<String> = ArrayList()
    private val listOfFolderImage: MutableList<String> = ArrayList()
    private val listOfAllImage: MutableList<String> = ArrayList()

    init {
        MediaLoader.getLoader().loadPhotos(activity, object : OnPhotoLoaderCallBack() {
            override fun onResult(photoResult: PhotoResult?) {
                // A null result leaves all three lists empty.
                if (photoResult != null) {
                    for (photoItem: PhotoItem? in photoResult.items) {
                        // A null item would throw a NullPointerException here.
                        listOfAllImage.add(photoItem!!.path)
                    }

                    for (photoFolder: PhotoFolder in photoResult.folders) {
                        listOfFolderImage.add(photoFolder.name)
                        // The folder name must match exactly, case included. Any other folder adds
                        // only its name.
                        if (photoFolder.name == "ImageSaveBlur"){
                            for (photoItem: PhotoItem? in photoFolder.items) {
                                listOfAppImage.add(photoItem!!.path)
                            }
                        }
                    }
                }
            }
        })
    }

    val allImage: List<String>
        get() {
            return listOfAllImage
        }

    fun getAllFolderImage(): List<String> {
        return listOfFolderImage
    }

    val appImage: List<String>
        get() {
            return listOfAppImage
        }
}
