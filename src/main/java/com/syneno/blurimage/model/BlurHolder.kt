/*
 * RecyclerView view holder that looks up its shaped image view once, so binding code reuses it
 * without calling findViewById again.
 */
package com.syneno.blurimage.model

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView

import com.syneno.blurimage.R

class BlurHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val imgBlur:ShapedImageView = itemView.findViewById(R.id.img_type_blurrr)
}
