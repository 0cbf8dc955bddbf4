/*
 * Shows a grid of images that Glide loads from a list of paths, centre-cropped into each cell;
 * setData swaps the whole list, and taps go to the listener set by onClickListener with the cell's
 * current position.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R

/**
 * Grid of photos: one cell per file path, each showing its image.
 */
class AdapterPickImage(private val context: Context, var list: List<String>) :
    RecyclerView.Adapter<AdapterPickImage.ViewHolder>() {

    /**
     * Null until onClickListener runs; until then taps do nothing, and a later call replaces the
     * earlier listener.
     */
    private var listener: OnClick? = null

    interface OnClick {
        fun Click(v: View, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image_item)
    }

    fun onClickListener(onClick: OnClick) {
        this.listener = onClick
    }

    /**
     * Replaces the shown paths with list and redraws the grid.
     */
    fun setData(list: List<String>) {
        this.list = list
        // Without this call the grid keeps its old cells, which is also what happens when the
        // public list is assigned directly; every cell is rebound, since the two lists are not
        // compared.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pick_image, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // into() clears any earlier request on this ImageView, so a reused cell does not later
        // show the previous path's image.
        Glide.with(context).load(list[position]).centerCrop().into(holder.image)
        holder.itemView.setOnClickListener { listener?.Click(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size
}
