/*
 * Callback contract receiving a clicked view together with the motion event behind the click.
 */
package com.syneno.blurimage.java.util;

import android.view.MotionEvent;
import android.view.View;

public interface OnCustomClickListener {
    void OnCustomClick(View v, MotionEvent event);
}
