// Stand-in for the small RecyclerView DSL com.bralavex.recyclical (not served): setup { },
// data source and layout manager, one item definition (layout, view holder, bind, click) per
// item class.
package com.bralavex.recyclical

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.bralavex.recyclical.datasource.SelectableDataSource
import com.bralavex.recyclical.itemdefinition.RealItemDefinition
import com.bralavex.recyclical.viewholder.boundItems

/** Sets up this list with [block], then gives it the adapter that the setup describes. */
fun RecyclerView.setup(block: RecyclicalSetup.() -> Unit) {
    val setup = RecyclicalSetup(this)
    setup.block()
    val adapter = RecyclicalAdapter(setup)
    setup.dataSource?.adapter = adapter
    this.adapter = adapter
}

class RecyclicalSetup internal constructor(private val recyclerView: RecyclerView) {
    internal var dataSource: SelectableDataSource<*>? = null
    internal val definitions = ArrayList<Pair<Int, RealItemDefinition<*, *>>>()
    internal val classNames = ArrayList<String>()

    fun withLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = layoutManager
    }

    fun withDataSource(dataSource: SelectableDataSource<*>) {
        this.dataSource = dataSource
    }

    /** Items whose class is [className] are shown with [layoutRes] as [definition] says. */
    fun registerItemDefinition(className: String, @LayoutRes layoutRes: Int, definition: ItemDefinition<*, *>) {
        classNames.add(className)
        definitions.add(layoutRes to definition as RealItemDefinition<*, *>)
    }

    inline fun <reified T : Any, VH : RecyclerView.ViewHolder> withItem(
        @LayoutRes layoutRes: Int,
        block: ItemDefinition<T, VH>.() -> Unit
    ) {
        val definition = RealItemDefinition<T, VH>(this, T::class.javaObjectType.name)
        definition.block()
        registerItemDefinition(definition.itemClassName, layoutRes, definition)
    }
}

interface ItemDefinition<T, VH : RecyclerView.ViewHolder> {
    /** [viewHolderCreator] makes the holder from the item view; [block] fills it for the item at an index. */
    fun onBind(viewHolderCreator: (View) -> VH, block: VH.(index: Int, item: T) -> Unit): ItemDefinition<T, VH>

    /** [block] runs when the item view at an index is tapped. */
    fun onClick(block: ItemClickScope<T>.(index: Int) -> Unit): ItemDefinition<T, VH>
}

/** What a click handler sees: the tapped item, and selecting it in the data source. */
class ItemClickScope<T> internal constructor(
    val item: T,
    private val dataSource: SelectableDataSource<*>,
    private val index: Int
) {
    fun select() = dataSource.selectAt(index)
}

internal class RecyclicalAdapter(private val setup: RecyclicalSetup) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private fun itemAt(position: Int): Any? = setup.dataSource!![position]

    override fun getItemCount() = setup.dataSource?.size() ?: 0

    override fun getItemViewType(position: Int): Int {
        val className = itemAt(position)?.javaClass?.name
        val type = setup.classNames.indexOf(className)
        check(type >= 0) { "No item definition for $className" }
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val (layoutRes, definition) = setup.definitions[viewType]
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        val holder = definition.createViewHolder(view)
        view.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) {
                definition.click(ItemClickScope(itemAt(index), setup.dataSource!!, index), index)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        boundItems[holder] = setup.dataSource!! to position
        setup.definitions[getItemViewType(position)].second.bind(holder, position, itemAt(position))
    }
}
