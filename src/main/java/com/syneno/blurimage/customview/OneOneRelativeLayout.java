/*
 * A RelativeLayout forced square. Its height is always measured as EXACTLY the width spec's size,
 * so a width spec of 600 px at most gives a 600 px height before the children are laid out.
 */
package com.syneno.blurimage.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class OneOneRelativeLayout extends RelativeLayout {

    public OneOneRelativeLayout(Context context) {
        super(context);
    }

    public OneOneRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneOneRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec's size counts. Its mode and the incoming height spec play no part in
        // the height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
