// Stand-in for com.thekhaeng.pushdownanim.PushDownAnim (not served): the views shrink a little
// while pressed and spring back on release; clicks reach the listener as usual.
package com.thekhaeng.pushdownanim;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class PushDownAnim {
    private static final float PRESSED_SCALE = 0.97f;
    private static final long DURATION = 50;
    private final View[] views;

    private PushDownAnim(View[] views) {
        this.views = views;
    }

    @SuppressLint("ClickableViewAccessibility")
    public static PushDownAnim setPushDownAnimTo(View... views) {
        for (View view : views) {
            view.setOnTouchListener((v, event) -> {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION);
                }
                // Not consumed, so the view's own click handling still runs.
                return false;
            });
        }
        return new PushDownAnim(views);
    }

    public PushDownAnim setOnClickListener(View.OnClickListener listener) {
        for (View view : views) view.setOnClickListener(listener);
        return this;
    }
}
