/*
 * Defines the tool menus for the editing screens as lists of EditBlurModel. Each entry pairs a
 * drawable icon with a string label and is built with false as its first argument. The lists are
 * mutable vars, and each DataManager instance creates its own lists.
 */
package com.syneno.blurimage.data

import com.syneno.blurimage.R
import com.syneno.blurimage.model.EditBlurModel

class DataManager {

    /**
     * Six tools, in list order.
     */
    var listEditBlur = arrayListOf<EditBlurModel>(
        EditBlurModel(false, R.drawable.ic_drop_small_3, R.string.size),
        EditBlurModel(false, R.drawable.ic_eraser, R.string.eraser),
        EditBlurModel(false, R.drawable.ic_gradient, R.string.opacity),
        EditBlurModel(false, R.drawable.ic_filter_vintage_1, R.string.effect),
        EditBlurModel(false, R.drawable.ic_colors_1, R.string.color),
        EditBlurModel(false, R.drawable.ic_offset_1, R.string.offset),
    )
    /**
     * Reuses four icon and label pairs from listEditBlur in a different order. These entries are
     * new objects, so changing them leaves listEditBlur unchanged.
     */
    var listEditBlurOut = arrayListOf<EditBlurModel>(
        EditBlurModel(false, R.drawable.ic_gradient, R.string.opacity),
        EditBlurModel(false, R.drawable.ic_eraser, R.string.eraser),
        EditBlurModel(false, R.drawable.ic_colors_1, R.string.color),
        EditBlurModel(false, R.drawable.ic_filter_vintage_1, R.string.effect),
    )

    /**
     * Only this list has the mode entry. Its other three entries repeat pairs from
     * listEditBlurOut.
     */
    var listEditTiltShift = arrayListOf<EditBlurModel>(
        EditBlurModel(false, R.drawable.ic_filter_tilt_shift_3, R.string.mode),
        EditBlurModel(false, R.drawable.ic_gradient, R.string.opacity),
        EditBlurModel(false, R.drawable.ic_colors_1, R.string.color),
        EditBlurModel(false, R.drawable.ic_filter_vintage_1, R.string.effect),
    )
}
