// Stand-in for com.contentarcade.adnan.shapedblurlibrary.view.ShapeLayout (not served): a
// FrameLayout that draws its children only inside a shape ("square", "rectangle", "circle",
// "triangle", "heart", "star"), so a sharp image inside it shows through the shape over the
// blurred image behind it. A finger drag moves the shape.
package com.contentarcade.adnan.shapedblurlibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ShapeLayout extends FrameLayout {
    private final Path path = new Path();
    private String shape = "square";
    /** Shape centre as a fraction of the layout's size; it starts in the middle. */
    private float centerX = 0.5f, centerY = 0.5f;
    private float lastX, lastY;

    public ShapeLayout(Context context) {
        this(context, null);
    }

    public ShapeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeOfShape(String shape) {
        this.shape = shape;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        buildPath();
        canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /** The shape, half the shorter side of the layout across, around the current centre. */
    private void buildPath() {
        path.reset();
        float cx = centerX * getWidth(), cy = centerY * getHeight();
        float r = Math.min(getWidth(), getHeight()) / 4f;
        switch (shape) {
            case "rectangle":
                path.addRect(cx - 1.5f * r, cy - r, cx + 1.5f * r, cy + r, Path.Direction.CW);
                break;
            case "circle":
                path.addCircle(cx, cy, r, Path.Direction.CW);
                break;
            case "triangle":
                path.moveTo(cx, cy - r);
                path.lineTo(cx + r, cy + r);
                path.lineTo(cx - r, cy + r);
                path.close();
                break;
            case "heart":
                path.moveTo(cx, cy + r);
                path.cubicTo(cx - 2.2f * r, cy - 0.2f * r, cx - 0.9f * r, cy - 1.6f * r, cx, cy - 0.55f * r);
                path.cubicTo(cx + 0.9f * r, cy - 1.6f * r, cx + 2.2f * r, cy - 0.2f * r, cx, cy + r);
                path.close();
                break;
            case "star":
                for (int i = 0; i < 10; i++) {
                    double angle = Math.PI / 5 * i - Math.PI / 2;
                    float radius = i % 2 == 0 ? r : 0.4f * r;
                    float x = cx + (float) (radius * Math.cos(angle)), y = cy + (float) (radius * Math.sin(angle));
                    if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                }
                path.close();
                break;
            default: // "square"
                path.addRect(cx - r, cy - r, cx + r, cy + r, Path.Direction.CW);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                centerX = clamp(centerX + (event.getX() - lastX) / getWidth());
                centerY = clamp(centerY + (event.getY() - lastY) / getHeight());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
        }
        return true;
    }

    private static float clamp(float fraction) {
        return Math.max(0f, Math.min(1f, fraction));
    }
}
