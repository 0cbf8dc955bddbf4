/*
 * Shows an image and, while a finger is down, draws a circular lens in a top corner that shows the
 * image area under the finger. onTouchEvent converts each touch into image-pixel coordinates in
 * mDraggingPoint, and onDraw converts it back to view coordinates to place the lens content.
 * getDrawablePosition derives the image's displayed rectangle and scale from the image matrix and
 * imageDrawable's size. Touch conversion, lens placement and the snapshot all share these fields.
 * The lens reads a lazily built snapshot bitmap, which setGlassBitmap discards. Subclasses can
 * hook into drawing and touch through onDrawNew and onTouchEventNew.
 */
package com.syneno.blurimage.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.syneno.blurimage.blur.CropUtils;

public class GlassImageView extends AppCompatImageView {
    private Paint mMagnifierPaint;
    private static final float MAGNIFIER_BORDER_WIDTH = 1;
    /**
     * Image-matrix scale factors: view pixels per image pixel.
     */
    private float mScaleX;
    private float mScaleY;
    private Paint mMagnifierCrossPaint;
    private static final float MAGNIFIER_CROSS_LINE_LENGTH = 3;
    /**
     * Displayed image rectangle in view pixels, written only by getDrawablePosition. It is assumed
     * to be centred in the view.
     */
    private int mActWidth;
    private int mActHeight;
    private int mActLeft;
    private int mActTop;
    private float mDensity;
    public Drawable imageDrawable;
    /**
     * Holds image-pixel coordinates after a down or move event. Up and cancel leave the raw view
     * position, but the lens is hidden then.
     */
    private Point mDraggingPoint = new Point();
    /**
     * Oval drawable whose shader paints the snapshot. It is null until the first lens draw after a
     * bitmap is set.
     */
    private ShapeDrawable mMagnifierDrawable;
    private float[] mMatrixValue = new float[9];
    private Matrix mMagnifierMatrix = new Matrix();
    private boolean isShowGlass = false;

    public GlassImageView(Context context) {
        super(context);
        init();
    }

    public GlassImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public GlassImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    private void init() {
        mMagnifierPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMagnifierPaint.setColor(Color.WHITE);
        mMagnifierPaint.setStyle(Paint.Style.FILL);
        mDensity = getResources().getDisplayMetrics().density;
        mMagnifierCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMagnifierCrossPaint.setColor(0xffff4081);
        mMagnifierCrossPaint.setStyle(Paint.Style.FILL);
        mMagnifierCrossPaint.setStrokeWidth(dp2px(0.8f));
    }

    /**
     * Only the lens source changes. The image the ImageView displays is set separately.
     */
    public void setGlassBitmap(Bitmap bitmap) {
        imageDrawable = new BitmapDrawable(getResources(), bitmap);
        // The lens snapshot is rebuilt from the new bitmap.
        mMagnifierDrawable = null;
    }

    /**
     * Returning true on ACTION_DOWN keeps the later move and up events coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        mDraggingPoint.x = (int) (x);
        mDraggingPoint.y = (int) (y);

        onTouchEventNew(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isShowGlass = true;
                // The layout fields are read before the first lens draw has refreshed them.
                getDrawablePosition();
                toImagePointSize(mDraggingPoint, event);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Down and move both convert to image pixels.
                toImagePointSize(mDraggingPoint, event);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                isShowGlass = false;
                break;
            }
        }

        invalidate();
        return true;
    }

    /**
     * Clamps the touch into the displayed image rectangle, then divides by scale. With left 40,
     * width 400 and scale 0.5, touch x 240 gives image x 400, and touch x 20 clamps to 40 and
     * gives 0.
     */
    private void toImagePointSize(Point point, MotionEvent motionEvent) {
        if (point == null)
            return;
        float actY = Math.min(Math.max(motionEvent.getY(), mActTop),
                mActTop + mActHeight);
        float actX = Math.min(Math.max(motionEvent.getX(), mActLeft),
                mActLeft + mActWidth);
        point.y = (int) ((actY - mActTop) / mScaleY);
        point.x = (int) ((actX - mActLeft) / mScaleX);
    }

    /**
     * Empty hook called after the image is drawn and before the lens, so the lens covers whatever
     * it draws.
     */
    public void onDrawNew(Canvas canvas) {
    }

    /**
     * Empty hook that receives every touch before the lens state changes.
     */
    public void onTouchEventNew(MotionEvent motionEvent) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        onDrawNew(canvas);
        // The layout is re-read on every frame the lens is shown, so changes to the image matrix
        // are picked up.
        if (isShowGlass) {
            getDrawablePosition();
            onDrawMagnifier(canvas);
        }
    }

    protected void onDrawMagnifier(Canvas canvas) {
        if (mDraggingPoint == null || imageDrawable == null) {
            return;
        }

        if (mMagnifierDrawable == null) {
            initMagnifier();
        }

        float magnifierX = getViewPointX(mDraggingPoint);
        float magnifierY = getViewPointY(mDraggingPoint);
        // Integer division sets the radius to a whole eighth of the width, so the lens is a
        // quarter of the width across: width 805 gives radius 100 and diameter 200.
        float mMagnifierRadius = getWidth() / 8;
        int borderWidth = (int) dp2px(MAGNIFIER_BORDER_WIDTH);
        // Insetting the drawable by the border width lets the white circle drawn underneath show
        // as a ring.
        mMagnifierDrawable.setBounds(borderWidth, borderWidth, (int) mMagnifierRadius * 2 - borderWidth, (int) mMagnifierRadius * 2 - borderWidth);
        int limitD = (int) mMagnifierRadius * 2;
        float dis = CropUtils.getPointsDistance(magnifierX, magnifierY, 0, 0);
        // Move the magnifier to the right corner when the touch point is near the left one
        float centerX;
        // With radius 100, touches within 250 px of the top-left corner put the lens at the top
        // right.
        if (dis < mMagnifierRadius * 2.5) {
            mMagnifierDrawable.setBounds(getWidth() - limitD + borderWidth, borderWidth, getWidth() - borderWidth, limitD - borderWidth);
            centerX = getWidth() - mMagnifierRadius;
        } else {
            centerX = mMagnifierRadius;
        }
        canvas.drawCircle(centerX, mMagnifierRadius, mMagnifierRadius, mMagnifierPaint);

        // The shader is only translated, not scaled, so the lens shows the snapshot at 1:1,
        // shifted so the touched point sits at the lens centre.
        mMagnifierMatrix.setTranslate(mMagnifierRadius - magnifierX, mMagnifierRadius - magnifierY);
        mMagnifierDrawable.getPaint().getShader().setLocalMatrix(mMagnifierMatrix);
        mMagnifierDrawable.draw(canvas);
        // Two crossing lines, each twice the 3 dp length, mark the lens centre.
        float crossLength = dp2px(MAGNIFIER_CROSS_LINE_LENGTH);
        canvas.drawLine(centerX, mMagnifierRadius - crossLength, centerX, mMagnifierRadius + crossLength, mMagnifierCrossPaint);
        canvas.drawLine(centerX - crossLength, mMagnifierRadius, centerX + crossLength, mMagnifierRadius, mMagnifierCrossPaint);
    }

    /**
     * Builds a view-sized copy with the image scaled into its displayed rectangle over black, so
     * snapshot pixels line up with view coordinates. RGB_565 stores no alpha.
     */
    private void initMagnifier() {
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.BLACK);
        Rect srcRect = new Rect(mActLeft, mActTop, mActLeft + mActWidth, mActTop + mActHeight);
        canvas.drawBitmap(getBitmap(), null, srcRect, null);
        canvas.save();
        BitmapShader bitmapShader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mMagnifierDrawable = new ShapeDrawable(new OvalShape());
        mMagnifierDrawable.getPaint().setShader(bitmapShader);
    }

    /**
     * Left and top come from centring the scaled size, not from the matrix translation. A
     * 2000x1000 image at scale 0.5 in a 1000x800 view gives 1000x500 at (0,150). With no
     * imageDrawable, the fields keep their old values.
     */
    private void getDrawablePosition() {
        if (imageDrawable != null) {
            getImageMatrix().getValues(mMatrixValue);
            mScaleX = mMatrixValue[Matrix.MSCALE_X];
            mScaleY = mMatrixValue[Matrix.MSCALE_Y];
            int actW = imageDrawable.getIntrinsicWidth();
            int actH = imageDrawable.getIntrinsicHeight();
            mActWidth = Math.round(actW * mScaleX);
            mActHeight = Math.round(actH * mScaleY);
            mActLeft = (getWidth() - mActWidth) / 2;
            mActTop = (getHeight() - mActHeight) / 2;
        }
    }

    /**
     * Returns null for any drawable that is not a BitmapDrawable.
     */
    public Bitmap getBitmap() {
        if (imageDrawable instanceof BitmapDrawable)
            return ((BitmapDrawable) imageDrawable).getBitmap();
        return null;
    }

    private float getViewPointX(Point point) {
        return getViewPointX(point.x);
    }

    /**
     * Inverse of toImagePointSize: image x 400 at scale 0.5 with left 40 maps back to 240.
     */
    private float getViewPointX(float imagePointX) {
        return imagePointX * mScaleX + mActLeft;
    }

    private float getViewPointY(Point point) {
        return getViewPointY(point.y);
    }

    private float getViewPointY(float imagePointY) {
        return imagePointY * mScaleY + mActTop;
    }

    private float dp2px(float dp) {
        return dp * mDensity;
    }
}
