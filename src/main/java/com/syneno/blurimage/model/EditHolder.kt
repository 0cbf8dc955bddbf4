/*
 * View holder for an edit item that caches its icon, its label and the enclosing linear layout.
 * Each id must exist in the inflated view, otherwise construction throws because the fields are
 * non-null.
 */
package com.syneno.blurimage.model

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syneno.blurimage.R

class EditHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val imgIcon:ImageView = itemView.findViewById(R.id.img_icon)
    val txtEdit: TextView = itemView.findViewById(R.id.txt_edit)
    val layoutEdit: LinearLayout = itemView.findViewById(R.id.layout_edit)
}
