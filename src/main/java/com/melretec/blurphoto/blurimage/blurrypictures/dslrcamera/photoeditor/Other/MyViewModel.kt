/*
 * Holds a cropped bitmap, a feature number and a result bitmap for screens that share this
 * ViewModel. Each value is exposed read-only as LiveData and changed through its setter. The
 * setters assign value, so LiveData requires them to run on the main thread.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other

import android.graphics.Bitmap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MyViewModel: ViewModel() {
    private val imageCropData = MutableLiveData<Bitmap>()
    private val featureBlurData = MutableLiveData<Int>()
    private val imageResultData = MutableLiveData<Bitmap>()

    fun getImageCrop(): LiveData<Bitmap> = imageCropData

    fun setImageCrop(image: Bitmap){
        imageCropData.value = image
    }

    fun getFeature(): LiveData<Int> = featureBlurData

    fun setFeature(f: Int){
        featureBlurData.value = f
    }

    fun getImageResult(): LiveData<Bitmap> = imageResultData

    fun setImageResult(image: Bitmap){
        imageResultData.value = image
    }

}
