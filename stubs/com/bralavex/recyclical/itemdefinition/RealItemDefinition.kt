// Stand-in for com.bralavex.recyclical.itemdefinition.RealItemDefinition (not served): keeps
// the view holder maker, bind and click handlers of the items of one class.
package com.bralavex.recyclical.itemdefinition

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralavex.recyclical.ItemClickScope
import com.bralavex.recyclical.ItemDefinition
import com.bralavex.recyclical.RecyclicalSetup

@Suppress("UNCHECKED_CAST")
class RealItemDefinition<T, VH : RecyclerView.ViewHolder>(
    setup: RecyclicalSetup,
    val itemClassName: String
) : ItemDefinition<T, VH> {
    private var creator: ((View) -> VH)? = null
    private var binder: (VH.(Int, T) -> Unit)? = null
    private var clicker: (ItemClickScope<T>.(Int) -> Unit)? = null

    override fun onBind(viewHolderCreator: (View) -> VH, block: VH.(index: Int, item: T) -> Unit): ItemDefinition<T, VH> {
        creator = viewHolderCreator
        binder = block
        return this
    }

    override fun onClick(block: ItemClickScope<T>.(index: Int) -> Unit): ItemDefinition<T, VH> {
        clicker = block
        return this
    }

    internal fun createViewHolder(view: View): RecyclerView.ViewHolder =
        checkNotNull(creator) { "No onBind for $itemClassName" }(view)

    internal fun bind(holder: RecyclerView.ViewHolder, index: Int, item: Any?) {
        binder?.invoke(holder as VH, index, item as T)
    }

    internal fun click(scope: ItemClickScope<*>, index: Int) {
        clicker?.invoke(scope as ItemClickScope<T>, index)
    }
}
