// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (not served): shows a bitmap with a
// crop window (free, or locked to an aspect ratio) that a finger moves and resizes;
// getCroppedImageAsync() cuts the window's pixels out of the source bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.InputStream;

public class CropImageView extends View {
    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /** The crop window, in the source bitmap's pixels. */
    private final RectF window = new RectF();
    private final float touchSlop;
    private final float minSize;

    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;
    private OnCropImageCompleteListener listener;
    private int dragEdges = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 32 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** The window's pixels of the source. */
        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
        updateMatrix();
        invalidate();
    }

    /** Decodes the uri (a file path, file:// or content://) off the main thread, then shows it. */
    public void setImageUriAsync(Uri uri) {
        Context context = getContext();
        // Decoding runs with no sampling or EXIF rotation, and a failure leaves the view empty
        // without any report. The library instead samples large images down, rotates them by their
        // EXIF orientation and reports the outcome to an OnSetImageUriCompleteListener.
        new Thread(() -> {
            Bitmap decoded = null;
            try {
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    // Through a stream: decodeFile's descriptor handling fails on Robolectric under JDK 17.
                    try (InputStream in = new FileInputStream(uri.getPath())) {
                        decoded = BitmapFactory.decodeStream(in);
                    }
                } else {
                    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                        decoded = BitmapFactory.decodeStream(in);
                    }
                }
            } catch (Exception ignored) {
                // Nothing decoded: the view stays empty.
            }
            Bitmap result = decoded;
            if (result != null) mainHandler.post(() -> setImageBitmap(result));
        }, "crop-load").start();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetWindow();
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // This only stores the two values, so a free window stays free and a zero goes on into the
        // ratio divisions. The library's setAspectRatio also turns the fixed ratio on, and it
        // rejects values of zero or less with an IllegalArgumentException.
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        resetWindow();
        invalidate();
    }

    /** Crops the window out of the source bitmap on a worker thread; the listener gets it on the main thread.
     *  With no bitmap there is nothing to crop, and nothing is reported. */
    public void getCroppedImageAsync() {
        if (bitmap == null) return;
        Bitmap source = bitmap;
        Rect rect = cropRect();
        new Thread(() -> {
            Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
            CropResult result = new CropResult(cropped);
            mainHandler.post(() -> {
                // With no listener set, the crop is silently dropped here. The library's
                // getCroppedImageAsync throws an IllegalArgumentException when no
                // OnCropImageCompleteListener is set.
                if (listener != null) listener.onCropImageComplete(this, result);
            });
        }, "crop").start();
    }

    /** The window in whole source pixels; a locked ratio is kept exactly where the pixels allow. */
    private Rect cropRect() {
        int left = clamp(Math.round(window.left), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round(window.top), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(window.width()), 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(window.height()), 1, bitmap.getHeight() - top);
        if (fixedAspectRatio) {
            height = Math.round((float) width * aspectY / aspectX);
            if (height > bitmap.getHeight() - top) {
                height = bitmap.getHeight() - top;
                width = Math.round((float) height * aspectX / aspectY);
            }
            width = clamp(width, 1, bitmap.getWidth() - left);
            height = clamp(height, 1, bitmap.getHeight() - top);
        }
        return new Rect(left, top, left + width, top + height);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The whole image when free, else the largest centred window of the ratio. */
    private void resetWindow() {
        if (bitmap == null) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Here a free window covers the whole image. The library's first crop window is inset from
        // the image edges by its initial padding ratio, which is 0.1 by default.
        if (!fixedAspectRatio) {
            window.set(0, 0, w, h);
            return;
        }
        float ratio = (float) aspectX / aspectY;
        float cw = Math.min(w, h * ratio);
        float ch = cw / ratio;
        window.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** Fits the bitmap in the view, centred. */
    private void updateMatrix() {
        matrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF shown = new RectF();
        matrix.mapRect(image);
        matrix.mapRect(shown, window);
        canvas.drawRect(image.left, image.top, image.right, shown.top, dimPaint);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, dimPaint);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, dimPaint);
        canvas.drawRect(shown, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdges = edgesAt(event.getX(), event.getY());
                lastX = p[0];
                lastY = p[1];
                if (dragEdges != NONE) getParent().requestDisallowInterceptTouchEvent(true);
                return dragEdges != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragEdges == NONE) return false;
                drag(p[0] - lastX, p[1] - lastY);
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragEdges = NONE;
                return true;
        }
        return false;
    }

    /** Which edges (or the whole window) a touch at view point (x, y) takes hold of. */
    private int edgesAt(float x, float y) {
        RectF shown = new RectF();
        matrix.mapRect(shown, window);
        RectF grab = new RectF(shown);
        grab.inset(-touchSlop, -touchSlop);
        if (!grab.contains(x, y)) return NONE;
        int edges = NONE;
        if (Math.abs(x - shown.left) < touchSlop) edges |= LEFT;
        else if (Math.abs(x - shown.right) < touchSlop) edges |= RIGHT;
        if (Math.abs(y - shown.top) < touchSlop) edges |= TOP;
        else if (Math.abs(y - shown.bottom) < touchSlop) edges |= BOTTOM;
        // A locked ratio resizes from the corners only.
        if (fixedAspectRatio && edges != NONE && (Integer.bitCount(edges) < 2)) {
            edges |= (edges & (LEFT | RIGHT)) != 0 ? (y < shown.centerY() ? TOP : BOTTOM)
                    : (x < shown.centerX() ? LEFT : RIGHT);
        }
        return edges == NONE ? MOVE : edges;
    }

    /** Applies a finger move of (dx, dy) source pixels, keeping the window inside the bitmap. */
    private void drag(float dx, float dy) {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        if (dragEdges == MOVE) {
            dx = Math.max(-window.left, Math.min(bw - window.right, dx));
            dy = Math.max(-window.top, Math.min(bh - window.bottom, dy));
            window.offset(dx, dy);
            return;
        }
        float min = Math.min(Math.min(bw, bh), minSize * (inverse.mapRadius(1f)));
        RectF next = new RectF(window);
        if ((dragEdges & LEFT) != 0) next.left = Math.max(0, Math.min(next.right - min, next.left + dx));
        if ((dragEdges & RIGHT) != 0) next.right = Math.min(bw, Math.max(next.left + min, next.right + dx));
        if ((dragEdges & TOP) != 0) next.top = Math.max(0, Math.min(next.bottom - min, next.top + dy));
        if ((dragEdges & BOTTOM) != 0) next.bottom = Math.min(bh, Math.max(next.top + min, next.bottom + dy));
        if (fixedAspectRatio) {
            // Keep the corner opposite the dragged one fixed; the width leads, bounded by the room left.
            float ratio = (float) aspectX / aspectY;
            float roomH = (dragEdges & TOP) != 0 ? window.bottom : bh - window.top;
            float width = Math.min(next.width(), roomH * ratio);
            float height = width / ratio;
            if ((dragEdges & LEFT) != 0) next.left = window.right - width; else next.right = window.left + width;
            if ((dragEdges & TOP) != 0) next.top = window.bottom - height; else next.bottom = window.top + height;
        }
        window.set(next);
    }
}
