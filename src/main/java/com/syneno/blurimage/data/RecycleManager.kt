/*
 * Builds two horizontal single-choice pickers on RecyclerViews and reports each user choice to a
 * RecycleInterface. The color picker puts a "none" entry before the color strings, and the blur
 * picker shows the entries of AppConst.filter_array as images. A click clears the list's
 * selection, selects the tapped row and calls the listener. Binding gives the selected row a red
 * stroke and every other row a transparent one.
 */
package com.syneno.blurimage.data

import android.content.Context
import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syneno.blurimage.R
import com.syneno.blurimage.common.AppConst
import com.syneno.blurimage.interfaces.RecycleInterface
import com.syneno.blurimage.model.BlurHolder
import com.syneno.blurimage.model.ColorHolder
import com.syneno.blurimage.model.NoneHolder
import com.bralavex.recyclical.datasource.SelectableDataSource
import com.bralavex.recyclical.datasource.emptySelectableDataSource
import com.bralavex.recyclical.datasource.selectableDataSourceOf
import com.bralavex.recyclical.setup
import com.bralavex.recyclical.viewholder.isSelected
import org.jetbrains.anko.backgroundColor

class RecycleManager(recycleInterface: RecycleInterface, context: Context) {
    private var recycleInterface: RecycleInterface? = recycleInterface
    private var context: Context = context

    /**
     * Starts empty and is filled only by initRecycleColor, so that call must come before the color
     * list shows anything.
     */
    val dataSourceColor: SelectableDataSource<Any> =
        emptySelectableDataSource()

    val dataSourceTypeBlur: SelectableDataSource<Any> =
        selectableDataSourceOf(AppConst.filter_array)

    fun initRecycleColor(recycleView: RecyclerView) {
        // The leading Int item is the "none" entry, followed by the color strings
        dataSourceColor.add(1)
        dataSourceColor.addAll(AppConst.color_array)
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycleView.setup {
            withDataSource(dataSourceColor)
            withLayoutManager(manager)
            withItem<Int, NoneHolder>(R.layout.item_none) {
                onBind(::NoneHolder) { _, _ ->
                }
                onClick {
                    dataSourceColor.deselectAll()
                    // An empty color with index -1 tells the listener that no color is chosen, and
                    // the none row itself is never selected.
                    recycleInterface?.changeColor("", -1)
                }
            }

            withItem<String, ColorHolder>(R.layout.item_color_background) {
                onBind(::ColorHolder) { _, item ->
                    img_background_color.backgroundColor = Color.parseColor(item)
                    if (isSelected()) {
                        img_background_color.strokeColor = Color.RED
                    } else {
                        img_background_color.strokeColor = Color.TRANSPARENT
                    }
                }
                onClick { index ->
                    dataSourceColor.deselectAll()
                    select()
                    recycleInterface?.changeColor(item, index)
                }
            }

        }
    }

    fun initRecycleTypeBlur(recycle_effect: RecyclerView) {
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycle_effect.setup {
            withDataSource(dataSourceTypeBlur)
            withLayoutManager(manager)
            withItem<Int, BlurHolder>(R.layout.item_type_blur) {
                onBind(::BlurHolder) { _, item ->
                    Glide.with(context).load(item).into(imgBlur)
                    if (isSelected()) {
                        imgBlur.strokeColor = Color.RED
                    } else {
                        imgBlur.strokeColor = Color.TRANSPARENT
                    }
                }
                onClick {
                    // As in the color list, at most one blur row stays selected.
                    dataSourceTypeBlur.deselectAll()
                    select()
                    recycleInterface?.changeModeBlur(item)
                }
            }
        }
    }
}
