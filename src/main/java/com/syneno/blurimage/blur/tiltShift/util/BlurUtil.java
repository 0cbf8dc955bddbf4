package com.syneno.blurimage.blur.tiltShift.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syneno.blurimage.blur.tiltShift.data.Point;

/**
 * Tilt-shift renderer. Adds a view to the given layout that draws the sharp photo and, over it,
 * the blurred photo masked by the focus shape: clear inside the focus, fading to fully blurred
 * over a soft edge as wide as the focus itself. Types: 0 no blur, 1 linear band, 2 radial circle,
 * 3 eraser (the last shape stays; finger strokes wipe the blur off).
 * Touches arrive through handleTouchEvent in the layout's coordinates: one finger moves the focus,
 * two fingers widen/narrow it and turn the band. The focus guide shows while a finger is down.
 */
public class BlurUtil {
    private static final int TYPE_NONE = 0, TYPE_LINEAR = 1, TYPE_RADIAL = 2, TYPE_ERASER = 3;
    private static final float ERASER_WIDTH_DP = 30f;

    private final Bitmap firstBitmap;
    private Bitmap blurBitmap;
    private final TiltShiftView view;
    private final float density;

    private int blurType = TYPE_RADIAL;
    private int shapeType = TYPE_RADIAL;
    /** Centre of the focus, and half its width (band) or its radius (circle); 0 until laid out. */
    private final Point center = new Point();
    private float size = 0;
    /** Direction of the band in radians; 0 is horizontal. */
    private float angle = 0;

    private final Point lastTouch = new Point();
    private float startDistance, startSize, startFingerAngle, startAngle;
    private boolean touching = false;
    private final Path eraserPath = new Path();

    public BlurUtil(Activity activity, Bitmap firstBitmap, Bitmap blurBitmap, RelativeLayout layout) {
        this.firstBitmap = firstBitmap;
        this.density = activity.getResources().getDisplayMetrics().density;
        this.view = new TiltShiftView(activity);
        setBlurBitmap(blurBitmap);
        layout.addView(view, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The blurred layer is brought to the size of the sharp photo so that both line up.
     */
    public void setBlurBitmap(Bitmap bitmap) {
        if (bitmap != null && firstBitmap != null
                && (bitmap.getWidth() != firstBitmap.getWidth() || bitmap.getHeight() != firstBitmap.getHeight())) {
            bitmap = BitmapUtils.getResizedBitmap(bitmap, firstBitmap.getWidth(), firstBitmap.getHeight());
        }
        blurBitmap = bitmap;
        view.invalidate();
    }

    public void setBlurType(int type) {
        blurType = type;
        if (type == TYPE_LINEAR || type == TYPE_RADIAL) shapeType = type;
        view.invalidate();
    }

    public void handleTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastTouch.setPoint(x, y);
                if (blurType == TYPE_ERASER) eraserPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDistance = fingerDistance(event);
                    startFingerAngle = fingerAngle(event);
                    startSize = size;
                    startAngle = angle;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (blurType == TYPE_ERASER) {
                    eraserPath.lineTo(x, y);
                } else if (event.getPointerCount() >= 2) {
                    if (startDistance > 0) {
                        float max = (float) Math.hypot(view.getWidth(), view.getHeight());
                        size = Math.max(Constants.BLUR_MIN_WIDTH / 2f,
                                Math.min(max, startSize * fingerDistance(event) / startDistance));
                    }
                    angle = startAngle + fingerAngle(event) - startFingerAngle;
                } else {
                    center.setPoint(center.x + x - lastTouch.x, center.y + y - lastTouch.y);
                    lastTouch.setPoint(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastTouch.setPoint(event.getX(stays), event.getY(stays));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        view.invalidate();
    }

    private static float fingerDistance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float fingerAngle(MotionEvent event) {
        return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }

    private class TiltShiftView extends View {
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();

        TiltShiftView(Context context) {
            super(context);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            eraserPaint.setStyle(Paint.Style.STROKE);
            eraserPaint.setStrokeCap(Paint.Cap.ROUND);
            eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            eraserPaint.setStrokeWidth(ERASER_WIDTH_DP * density);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setStrokeWidth(density);
            guidePaint.setColor(Color.WHITE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            bounds.set(0, 0, w, h);
            // The focus starts in the middle, a quarter of the shorter side wide.
            if (size == 0) {
                center.setPoint(w / 2f, h / 2f);
                size = Math.max(Constants.BLUR_MIN_WIDTH / 2f, Math.min(w, h) / 4f);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (firstBitmap != null) canvas.drawBitmap(firstBitmap, null, bounds, bitmapPaint);
            if (blurType == TYPE_NONE || blurBitmap == null) return;

            int layer = canvas.saveLayer(bounds, null);
            canvas.drawBitmap(blurBitmap, null, bounds, bitmapPaint);
            maskPaint.setShader(shapeType == TYPE_LINEAR ? linearMask() : radialMask());
            canvas.drawRect(bounds, maskPaint);
            canvas.drawPath(eraserPath, eraserPaint);
            canvas.restoreToCount(layer);

            if (touching && blurType != TYPE_ERASER) drawGuide(canvas);
        }

        /** Alpha 0 within size of the centre, rising to full at twice that. */
        private Shader radialMask() {
            return new RadialGradient(center.x, center.y, 2 * size,
                    new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        }

        /** Alpha 0 within size of the band's middle line, rising to full at twice that. */
        private Shader linearMask() {
            float nx = (float) -Math.sin(angle) * 2 * size, ny = (float) Math.cos(angle) * 2 * size;
            return new LinearGradient(center.x - nx, center.y - ny, center.x + nx, center.y + ny,
                    new int[]{Color.BLACK, Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK},
                    new float[]{0f, 0.25f, 0.75f, 1f}, Shader.TileMode.CLAMP);
        }

        private void drawGuide(Canvas canvas) {
            if (shapeType == TYPE_RADIAL) {
                canvas.drawCircle(center.x, center.y, size, guidePaint);
                canvas.drawCircle(center.x, center.y, 2 * size, guidePaint);
                return;
            }
            float len = (float) Math.hypot(getWidth(), getHeight());
            float dx = (float) Math.cos(angle) * len, dy = (float) Math.sin(angle) * len;
            for (float offset : new float[]{-2 * size, -size, size, 2 * size}) {
                float ox = (float) -Math.sin(angle) * offset, oy = (float) Math.cos(angle) * offset;
                canvas.drawLine(center.x + ox - dx, center.y + oy - dy, center.x + ox + dx, center.y + oy + dy, guidePaint);
            }
        }
    }
}
