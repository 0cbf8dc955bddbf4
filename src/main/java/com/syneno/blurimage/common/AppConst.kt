/*
 * A singleton of app-wide values: preference key names, a feedback address, folder paths under the
 * public DCIM directory, mutable flags, and the option lists for colors, filters and crop shapes.
 */
package com.syneno.blurimage.common

import android.os.Environment
import com.syneno.blurimage.R

object AppConst {

    const val KEY_NEW: String = "KEY_NEW"
    const val KEY_TUTO: String = "KEY_TUTO"
    const val EMAIL_FEEDBACK: String = "feedback@app.example"
    /**
     * Computed once, when AppConst is first used, and ends with a slash so a file name can be
     * appended directly.
     */
    var FOLDER_SAVE =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/BlurImage/"
    /**
     * A dot-prefixed subfolder of the save folder. Both are separate vars, so reassigning
     * FOLDER_SAVE does not move this path.
     */
    var TEMP_FOLDER =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .toString() + "/BlurImage/.temp/"
    var isShowedDialog: Boolean = false
    var showRate = false
    var isShowRateNew = false

    val color_array = arrayListOf<String>(
        "#1378b6",
        "#fff200",
        "#f15b14",
        "#00ff00",
        "#959595",
        "#ff00ff",
        "#ffffff",
        "#82c9e1",
        "#d99214",
        "#EB5757",
        "#ffc5db",
    )

    val filter_array = arrayListOf<Int>(
        R.drawable.ic_normal,
        R.drawable.ic_mosiac,
        R.drawable.ic_wind,
    )

    val Shape_array = arrayListOf<Int>(
        R.drawable.crop_square,
        R.drawable.crop_rect,
        R.drawable.crop_circle,
        R.drawable.crop_triangle,
        R.drawable.crop_heart,
        R.drawable.crop_star,
    )

}
