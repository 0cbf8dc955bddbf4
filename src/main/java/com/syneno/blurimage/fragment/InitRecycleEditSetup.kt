/*
 * Sets up BlurFragment's horizontal list of edit tools. Each EditBlurModel is bound to an
 * EditHolder that shows its icon and string-resource name. The selected item is styled white on
 * the edit background, and the others get the #99EB5757 tint with no background. Tapping an item
 * makes it the only selection and tells the fragment to switch edit mode. In OUT mode, taps are
 * ignored until isClickNext is set.
 */
package com.syneno.blurimage.fragment

import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syneno.blurimage.R
import com.syneno.blurimage.model.BlurType
import com.syneno.blurimage.model.EditBlurModel
import com.syneno.blurimage.model.EditHolder
import com.bralavex.recyclical.ItemDefinition
import com.bralavex.recyclical.RecyclicalSetup
import com.bralavex.recyclical.itemdefinition.RealItemDefinition
import com.bralavex.recyclical.viewholder.isSelected

internal class InitRecycleEditSetup(val fragment: BlurFragment) :
    (RecyclicalSetup) -> Unit {
    override fun invoke(setup: RecyclicalSetup) {
        setup.withLayoutManager(LinearLayoutManager(fragment.context, RecyclerView.HORIZONTAL, false))
        setup.withDataSource(fragment.datasourceEdit)
        // The model's class name keys this definition, and registration below reuses that key, so
        // items of this class use item_edit_blur.
        val definition = RealItemDefinition<EditBlurModel, EditHolder>(setup, EditBlurModel::class.java.name)
        val block: ItemDefinition<EditBlurModel, EditHolder>.() -> Unit = {
            onBind(::EditHolder) { _, item ->
                Glide.with(fragment)
                    .load(item.icon)
                    .into(imgIcon)

                txtEdit.text = fragment.getString(item.name)

                if (isSelected()) {
                    txtEdit.setTextColor(Color.WHITE)
                    imgIcon.setColorFilter(Color.WHITE)
                    layoutEdit.setBackgroundResource(R.drawable.background_edit)
                } else {
                    txtEdit.setTextColor(Color.parseColor("#99EB5757"))
                    imgIcon.setColorFilter(Color.parseColor("#99EB5757"))
                    layoutEdit.setBackgroundColor(Color.TRANSPARENT)
                }
            }
            onClick {
                // In OUT mode, switching tools is only allowed after "next" was clicked
                if (fragment.currentMode == BlurType.OUT) {
                    if (fragment.isClickNext) {
                        // Clearing every selection before selecting keeps at most one tool
                        // selected.
                        fragment.datasourceEdit.deselectAll()
                        select()

                        fragment.changeEditMode(item.name)
                    }

                } else {
                    fragment.datasourceEdit.deselectAll()
                    select()

                    fragment.changeEditMode(item.name)
                }

            }
        }
        // Installs the bind and click handlers on the definition before it is registered.
        block(definition)
        setup.registerItemDefinition(definition.itemClassName, R.layout.item_edit_blur, definition)
    }

}
