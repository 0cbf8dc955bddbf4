// Stand-in for cn.gavinliu.android.lib.shapedimageview.ShapedImageView (not served): an ImageView
// that draws a stroke of strokeColor around its edge.
package cn.gavinliu.android.lib.shapedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ShapedImageView extends AppCompatImageView {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeColor = Color.TRANSPARENT;

    public ShapedImageView(Context context) {
        this(context, null);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Color.alpha(strokeColor) == 0) return;
        strokePaint.setColor(strokeColor);
        float half = strokePaint.getStrokeWidth() / 2;
        // This only outlines a plain rectangle and never reads attrs; the library's
        // ShapedImageView clips the image to its set shape, such as a circle.
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, strokePaint);
    }
}
