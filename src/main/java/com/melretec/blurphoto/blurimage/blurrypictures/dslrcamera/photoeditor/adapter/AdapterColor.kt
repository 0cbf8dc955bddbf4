/*
 * Shows each colour string as a swatch: onBindViewHolder paints the cell's background from its
 * entry, and a tap passes the cell and its current position to the listener given to
 * setOnClickListeners, if one is set.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R

/**
 * Row of colour swatches, one per "#RRGGBB" entry of colors.
 */
class AdapterColor(private val context: Context, private val colors: List<String>) :
    RecyclerView.Adapter<AdapterColor.ViewHolder>() {

    private var listener: onClick? = null

    interface onClick {
        fun Click(view: View, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val color: View = itemView.findViewById(R.id.view_color)
    }

    fun setOnClickListeners(onClick: onClick) {
        this.listener = onClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Color.parseColor throws IllegalArgumentException when an entry cannot be parsed, so each
        // string must be a colour it accepts.
        holder.color.setBackgroundColor(Color.parseColor(colors[position]))
        // The position is read when the tap happens, not at bind time, so it follows later moves;
        // it is NO_POSITION (-1) once the cell has lost its item.
        holder.itemView.setOnClickListener { listener?.Click(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = colors.size
}
