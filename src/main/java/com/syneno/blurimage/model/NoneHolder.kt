/*
 * View holder that caches one plain ImageView, img_none, looked up once when the holder is
 * created.
 */
package com.syneno.blurimage.model

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.syneno.blurimage.R

class NoneHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val imgNone:ImageView = itemView.findViewById(R.id.img_none)
}
