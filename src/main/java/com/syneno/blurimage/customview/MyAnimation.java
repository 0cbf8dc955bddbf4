package com.syneno.blurimage.customview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the view (the tutorial hand) sideways by distance and back; with a repeat count it keeps
 * going back and forth.
 */
public class MyAnimation extends Animation {
    private final float distance;

    public MyAnimation(View view, float distance) {
        this.distance = distance;
        setRepeatMode(Animation.REVERSE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().setTranslate(distance * interpolatedTime, 0);
    }
}
