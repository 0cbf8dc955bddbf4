// Stand-in for com.bralavex.recyclical.viewholder.isSelected (not served): whether the item a
// holder was last bound to is selected in its data source.
package com.bralavex.recyclical.viewholder

import androidx.recyclerview.widget.RecyclerView
import com.bralavex.recyclical.datasource.SelectableDataSource
import java.util.WeakHashMap

internal val boundItems = WeakHashMap<RecyclerView.ViewHolder, Pair<SelectableDataSource<*>, Int>>()

fun RecyclerView.ViewHolder.isSelected(): Boolean =
    boundItems[this]?.let { (dataSource, index) -> dataSource.isSelectedAt(index) } ?: false
