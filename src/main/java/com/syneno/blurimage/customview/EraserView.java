/*
 * Turns finger strokes into erasing paths and draws them over the view's own canvas, with a red
 * outline circle showing the eraser under the finger. handlerOnTouch sends each event to
 * touchStart, touchMove or touchUp, which build mPath; on release a copy of the path and paint is
 * pushed onto mEraserPaths. onDraw replays every saved stroke, then the stroke in progress, using
 * a CLEAR transfer mode that makes covered pixels transparent. setBitmap creates both paints, and
 * onDraw and touchUp use them.
 */
package com.syneno.blurimage.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syneno.blurimage.R;
import com.syneno.blurimage.java.PhotorTool;

import java.util.Stack;

public class EraserView extends View {
    private static final float TOUCH_TOLERANCE = 100;
    private Stack<LinePath> mEraserPaths = new Stack<>();
    private Paint mDrawPaint;
    private Path mPath = new Path();
    private float mTouchX;
    private float mTouchY;
    private Paint circlePaint;
    private float radiusCircle = 75;
    private float xCircle = -1000;
    private float yCircle = -1000;
    private boolean isModeEraser = false;

    public EraserView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EraserView(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        // BlurMaskFilter is not applied under hardware acceleration, so the view renders in
        // software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mDrawPaint = new Paint();
        mDrawPaint.setStyle(Paint.Style.STROKE);
        // A 150 px stroke with round caps erases a band 75 px either side of the path, the same as
        // radiusCircle, so the red outline matches the area that gets erased.
        mDrawPaint.setStrokeWidth(150);
        mDrawPaint.setAntiAlias(false);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        float scaledPx = PhotorTool.convertDpToPixel(1, getContext());
        circlePaint.setStrokeWidth(scaledPx);
        circlePaint.setColor(getResources().getColor(R.color.red3));
    }

    /**
     * Always consumes the event and redraws. Outside eraser mode nothing is recorded and the
     * circle stays where it was last drawn.
     */
    public boolean handlerOnTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if(isModeEraser) {
            xCircle = x;
            yCircle = y;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStart(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    touchUp();
                    break;
            }
        }
        invalidate();
        return true;
    }

    /**
     * Ends the stroke with a straight segment to the last accepted point and stores a copy. A new
     * Path then starts the next stroke, so the stored stroke and the live one share nothing.
     */
    private void touchUp() {
        mPath.lineTo(this.mTouchX, this.mTouchY);
        mEraserPaths.push(new LinePath(mPath, mDrawPaint));
        mPath = new Path();
    }

    private void touchStart(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        this.mTouchX = x;
        this.mTouchY = y;
    }

    /**
     * Moves under 100 px on both axes are ignored, which keeps the curve smooth. From last point
     * (0,0), a touch at (50,50) adds nothing. A touch at (120,10) adds a curve with control (0,0)
     * ending at (60,5), and (120,10) becomes the last point.
     */
    private void touchMove(float x, float y) {
        float dx = Math.abs(x - this.mTouchX);
        float dy = Math.abs(y - this.mTouchY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(this.mTouchX, this.mTouchY, (x + this.mTouchX) / 2.0f, (y + this.mTouchY) / 2.0f);
            this.mTouchX = x;
            this.mTouchY = y;
        }
    }

    public void isModeEraser(boolean b) {
        isModeEraser = b;
        invalidate();
    }

    /**
     * Strokes are drawn in push order, then the unfinished one, so every erase stays visible while
     * the finger is still down. The circle starts at (-1000,-1000), off screen, until the first
     * touch in eraser mode.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (LinePath path : mEraserPaths) {
            canvas.drawPath(path.getDrawPath(), path.getDrawPaint());
        }
        if (mPath != null) {
            canvas.drawPath(mPath, mDrawPaint);
        }
        if(isModeEraser){
            canvas.drawCircle(xCircle, yCircle, radiusCircle, circlePaint);
        }
    }

    /**
     * Snapshot of one finished stroke. The Path and Paint copy constructors keep it unchanged when
     * mPath is reset or reused.
     */
    public class LinePath {
        private Paint mDrawPaint;
        private Path mDrawPath;

        public LinePath(Path path, Paint paint) {
            mDrawPaint = new Paint(paint);
            mDrawPath = new Path(path);
        }

        public Paint getDrawPaint() {
            return mDrawPaint;
        }

        public Path getDrawPath() {
            return mDrawPath;
        }
    }
}
