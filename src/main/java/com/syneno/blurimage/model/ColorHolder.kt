/*
 * View holder that caches a color item's shaped image view. The inflated layout must contain
 * img_background_color, or construction throws because the field is non-null.
 */
package com.syneno.blurimage.model

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView

import com.syneno.blurimage.R

class ColorHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val img_background_color:ShapedImageView = itemView.findViewById(R.id.img_background_color)
}
