/*
 * Contract for features that fill a RecyclerView with style or colour choices, and that apply
 * opacity to a view from a progress value and its previous value.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.syneno.blurimage.blur.TiltShiftBlur

interface PopularFeature {
    fun setStyle(context: Context, recyclerView: RecyclerView, view: View?)
    fun setColor(context: Context, recyclerView: RecyclerView, view: View?, tiltShiftBlur: TiltShiftBlur?)
    fun setOpacity(view: View, progress: Int, preProgress: Int)
}
