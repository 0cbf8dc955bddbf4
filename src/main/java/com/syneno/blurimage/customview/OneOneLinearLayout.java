/*
 * A LinearLayout kept square. onMeasure swaps the height spec for an EXACTLY spec equal to the
 * width spec's size, then measures normally, so a width spec of at most 720 px forces the height
 * to exactly 720.
 */
package com.syneno.blurimage.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class OneOneLinearLayout extends LinearLayout {
    public OneOneLinearLayout(Context context) {
        super(context);
    }

    public OneOneLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneOneLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is read whatever the width mode is, and any height asked for by the parent or
        // layout params is ignored.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
