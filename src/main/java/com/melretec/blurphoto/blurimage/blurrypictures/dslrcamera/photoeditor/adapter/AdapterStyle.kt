/*
 * Shows each drawable resource id of styles as an image cell; a tap calls setOnClick on the
 * listener given to setOnClickListeners, passing the cell and the position it holds at that
 * moment.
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
 * Row of blur styles, one drawable resource each.
 */
class AdapterStyle(private val context: Context, private val styles: List<Int>) :
    RecyclerView.Adapter<AdapterStyle.ViewHolder>() {

    /**
     * Null until setOnClickListeners is called; a later call replaces it, so one listener at most
     * is told.
     */
    private var listener: onClick? = null

    interface onClick {
        fun setOnClick(view: View, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image_style)
    }

    fun setOnClickListeners(onClick: onClick) {
        this.listener = onClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_style, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.image.setImageResource(styles[position])
        // adapterPosition is taken at tap time, so it reflects moves since binding; a detached
        // cell reports -1 (NO_POSITION).
        holder.itemView.setOnClickListener { listener?.setOnClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = styles.size
}
