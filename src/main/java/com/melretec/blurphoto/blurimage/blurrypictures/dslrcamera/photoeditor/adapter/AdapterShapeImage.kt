/*
 * Shows each drawable resource id of shapes as an image cell; a tap reports the cell and its
 * current adapter position to the listener set through onClickListener and does nothing while none
 * is set.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R

/**
 * Row of shapes, one drawable resource each.
 */
class AdapterShapeImage(private val context: Context, private val shapes: List<Int>) :
    RecyclerView.Adapter<AdapterShapeImage.ViewHolder>() {

    private var listener: OnClick? = null

    interface OnClick {
        fun Click(v: View, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image_shape)
    }

    fun onClickListener(onClick: OnClick) {
        this.listener = onClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shape, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // setImageResource reads and decodes the drawable on the main thread while the cell is
        // bound.
        holder.image.setImageResource(shapes[position])
        // The position is looked up at tap time rather than captured here, so it stays right after
        // moves; it is -1 (NO_POSITION) once the cell has lost its item.
        holder.itemView.setOnClickListener { listener?.Click(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = shapes.size
}
