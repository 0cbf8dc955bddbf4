/*
 * Swallows every touch on the views it is set on, so their normal handling never runs.
 */
package com.syneno.blurimage.fragment

import android.view.MotionEvent
import android.view.View

internal object DisableTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

}
