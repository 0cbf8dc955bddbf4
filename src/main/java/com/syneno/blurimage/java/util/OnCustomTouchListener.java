/*
 * Callback contract splitting touch handling into down, up, moving out of the view, and any other
 * event, each receiving the view and the motion event.
 */
package com.syneno.blurimage.java.util;

import android.view.MotionEvent;
import android.view.View;

public interface OnCustomTouchListener {
    void OnCustomTouchDown(View v, MotionEvent event);
    void OnCustomTouchUp(View v, MotionEvent event);
    void OnCustomTouchMoveOut(View v, MotionEvent event);
    void OnCustomTouchOther(View v, MotionEvent event);
}
