// Stand-in for com.bralavex.recyclical.datasource.SelectableDataSource (not served): the list's
// items with a selection; every change refreshes the list it is set up with.
package com.bralavex.recyclical.datasource

import androidx.recyclerview.widget.RecyclerView

class SelectableDataSource<T> internal constructor(initial: List<T>) {
    private val items = ArrayList<T>(initial)
    private val selected = HashSet<Int>()
    internal var adapter: RecyclerView.Adapter<*>? = null

    internal operator fun get(index: Int): T = items[index]

    fun size() = items.size

    fun add(item: T) {
        items.add(item)
        adapter?.notifyDataSetChanged()
    }

    fun addAll(newItems: Collection<T>) {
        items.addAll(newItems)
        adapter?.notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        selected.clear()
        adapter?.notifyDataSetChanged()
    }

    fun selectAt(index: Int) {
        if (index in items.indices && selected.add(index)) adapter?.notifyItemChanged(index)
    }

    fun deselectAll() {
        val was = selected.toList()
        selected.clear()
        was.forEach { adapter?.notifyItemChanged(it) }
    }

    fun isSelectedAt(index: Int) = index in selected
}

fun <T> emptySelectableDataSource(): SelectableDataSource<T> = SelectableDataSource(emptyList())

fun <T> selectableDataSourceOf(items: List<T>): SelectableDataSource<T> = SelectableDataSource(items)
