/*
 * Lets the user trace an outline over a bitmap by touch, cuts the traced area out, and shows the
 * cut-out over a blurred, pixelated or Kuwahara-filtered copy of the original. setView and then
 * setBitmap must run before any touch or blur control. setBitmap also starts the first blur and
 * creates the shared BlurFactor. While isSave is false, touches collect points into per-stroke
 * stacks for undo and redo, and onDrawNew draws them as a red outline. saveBitmap masks and crops
 * the bitmap to that outline and switches to the second stage, where eraser-mode touches record
 * brush strokes painted with the shader bitmap. setRadius, changeColorBlur and setTypeBlur rebuild
 * blurBitmap from originalBitmap on PhotorThread and redraw when done.
 */
package com.syneno.blurimage.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.syneno.blurimage.R;
import com.syneno.blurimage.fragment.BlurFragment;
import com.syneno.blurimage.java.PhotorThread;
import com.syneno.blurimage.java.PhotorTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;
import jp.wasabeef.glide.transformations.gpu.KuwaharaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation;

public class SomeView extends GlassImageView {
    private static final String TAG = "dsk";

    private ImageView imgUndo;
    private ImageView imgRedo;
    private ProgressBar progressBar;

    private Bitmap bitmap;
    private Paint paint;
    private Paint mDrawPaint;
    private int parentWidth;
    private int parentHeight;
    private boolean flgPathDraw = true;
    private Point mfirstpoint = null;
    private Point mlastpoint = null;
    /**
     * Pixel range that setOffset scales by percentage; init sets it.
     */
    private int maxOffset = 0;
    private int currentOffset = 0;
    private BlurFragment.TYPE_BLUR typeBlur = BlurFragment.TYPE_BLUR.NORMAL;

    private Bitmap originalBitmap;
    private BlurFactor factor;
    private Bitmap blurBitmap;

    /**
     * Radius and pixel size start here and are kept within MIN_/MAX_ bounds by setRadius.
     */
    private int radius = 12;
    private int current_pixel = 17;
    private final int MIN_RADIUS = 1;
    private final int MAX_RADIUS = 25;
    private final int MIN_PIXEL = 5;
    private final int MAX_PIXEL = 30;

    private float mTouchX;
    private float mTouchY;
    /**
     * An eraser-mode move extends the brush path only after moving at least this many pixels along
     * either axis from the last accepted point.
     */
    private static final float TOUCH_TOLERANCE = 100;
    /**
     * One entry per finished tracing stroke. Its Point objects are also in points, so undo can
     * remove them from the outline.
     */
    private Stack<ArrayList<Point>> mDrawnPaths;
    /**
     * Strokes popped by undo; a new tracing stroke or a new brush stroke empties it.
     */
    private Stack<ArrayList<Point>> mRedoPaths;

    /**
     * Half the brush stroke width. The circle centre starts far off-screen until a touch moves it.
     */
    private float radiusCircle = 75.0f;
    private float xCircle = -1000;
    private float yCircle = -1000;
    /**
     * Finished brush strokes, each with its own copy of path and paint, redrawn on every frame.
     */
    private Stack<LinePath> mEraserPaths;

    /**
     * Start of the whole outline. saveBitmap appends it to close the shape; it is reset when undo
     * empties the strokes or the cut succeeds.
     */
    private boolean isFirstPoint = false;
    private Point firstPoint=new Point();
    private ArrayList<Point> currentListPoint;
    private boolean isDraw = false;
    private boolean isModeEraser = false;

    private boolean bfirstpoint;
    /**
     * Whole outline in touch order; it is both drawn and used for the cut.
     */
    public List<Point> points;
    private Path path = new Path();

    /**
     * Where bitmap is drawn: 0 before the cut, the outline's top-left point after it, so the
     * cropped piece stays in place.
     */
    private float leftBitmap = 0;
    private float topBitmap = 0;

    private Paint eraserPaint;
    private Paint circlePaint;
    private Path mPath = new Path();
    private boolean isDrawBlur = false;
    /**
     * False while tracing; set only when saveBitmap produces a non-empty cut.
     */
    private boolean isSave = false;

    private View layout;
    private View layoutNext;

    /**
     * The constructor alone is not enough before touches arrive, because imgUndo, imgRedo,
     * layoutNext and progressBar stay null until setView and setBitmap are called.
     */
    public SomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawnPaths = new Stack<>();
        mRedoPaths = new Stack<>();
        mEraserPaths = new Stack<>();
        currentListPoint = new ArrayList<>();
        init();
    }

    private void init() {
        setupPaint();
        setFocusable(true);
        setFocusableInTouchMode(true);

        points = new ArrayList<Point>();
        bfirstpoint = false;
        // 120 times the PhotorTool conversion of 1 dp, so 120 dp expressed in pixels.
        maxOffset = (int) (PhotorTool.convertDpToPixel(1, this.getContext()) * 120);
    }

    /**
     * resetView calls this again, which rebuilds every paint and drops any shader set by
     * setFirstBitmap.
     */
    private void setupPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.red3));
        paint.setStrokeWidth(20.0f);
        paint.setStyle(Paint.Style.STROKE);

        mDrawPaint = new Paint();
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeWidth(150.0f);
        mDrawPaint.setAntiAlias(false);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        // A blur of 10 softens the brush edge so restored areas fade into the surroundings.
        mDrawPaint.setMaskFilter((new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL)));

        eraserPaint = new Paint();
        eraserPaint.setStrokeWidth(150.0f);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(PhotorTool.convertDpToPixel(1,getContext()));
        circlePaint.setColor(getResources().getColor(R.color.red3));

    }

    public void setView(View layout, ImageView imgUndo, ImageView imgRedo, View layoutNext) {
        this.layout = layout;
        this.imgUndo = imgUndo;
        this.imgRedo = imgRedo;
        this.layoutNext = layoutNext;
    }

    /**
     * The tracing state is reset before the null check, so a null bitmap clears the outline but
     * keeps the previous image. bitmap and originalBitmap refer to the same object until
     * saveBitmap replaces bitmap with the cut-out; blurs are always built from originalBitmap.
     */
    public void setBitmap(Bitmap _bitmap, ProgressBar progressBar) {
        if (points != null) {
            points.clear();
        } else {
            points = new ArrayList<>();
        }
        isSave = false;
        leftBitmap = 0;
        topBitmap = 0;
        path = new Path();
        if (_bitmap == null)
            return;
        setGlassBitmap(_bitmap);
        bitmap = _bitmap;

        originalBitmap = _bitmap;
        this.progressBar = progressBar;

        invalidate();

        getBitmapBlur();
    }

    /**
     * Creates the BlurFactor that setRadius, changeColorBlur and setTypeBlur reuse, so those
     * methods need setBitmap first. Until the first blur finishes, blurBitmap is null and
     * onDrawNew skips it.
     */
    private void getBitmapBlur() {
        factor = new BlurFactor();
        factor.height = bitmap.getHeight();
        factor.width = bitmap.getWidth();
        factor.radius = 12;
        factor.sampling = 3;
        PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
            @Override
            public void doingBackground() {
                blurBitmap = Blur.of(getContext(), bitmap, factor);
            }

            @Override
            public void onCompleted() {
                invalidate();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * With CLAMP tiling, brush strokes show this bitmap's pixels at the same view coordinates, and
     * its edge pixels are stretched past its size. A null bitmap leaves the current shader.
     */
    public void setFirstBitmap(Bitmap bm) {
        if (bm != null) {
            BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mDrawPaint.setShader(shader);
        }
    }

    /**
     * Tracing touches are handled until the cut succeeds; after that only eraser mode reacts, and
     * every event still triggers a redraw.
     */
    @Override
    public void onTouchEventNew(MotionEvent event) {
        super.onTouchEventNew(event);

        float x = event.getX();
        float y = event.getY();

        if (!isSave) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // There is no break here: the down point falls through to the move case so it
                    // becomes the first point of the new stroke.
                    currentListPoint = new ArrayList<Point>();
                case MotionEvent.ACTION_MOVE:
                    Point a = new Point();
                    a.x = (int) x;
                    a.y = (int) y;
                    if (!isFirstPoint) {
                        isFirstPoint = true;
                        firstPoint = a;
                    }
                    // The same Point object goes into both lists, so the stroke list can later
                    // identify its points within the outline.
                    currentListPoint.add(a);
                    points.add(a);
                    break;
                case MotionEvent.ACTION_UP:
                    // Needs setView to have run first; the first finished stroke reveals
                    // layoutNext.
                    mDrawnPaths.push(currentListPoint);
                    // A new stroke drops the undone ones.
                    mRedoPaths.clear();
                    setModeForImage(imgRedo, false);
                    setModeForImage(imgUndo, true);
                    layoutNext.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            // The brush circle follows the finger for every eraser event, including up.
            if (isModeEraser) {
                xCircle = x;
                yCircle = y;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isDraw = true;
                        touchStart(x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMove(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUp();
                        isDraw = false;
                        break;
                    default:
                        break;
                }
            }
        }
        invalidate();
    }

    /**
     * Also empties the tracing redo stack.
     */
    private void touchStart(float x, float y) {
        mRedoPaths.clear();
        mPath.reset();
        mPath.moveTo(x, y);
        mTouchX = x;
        mTouchY = y;
    }

    /**
     * For example, from (0,0) to (120,40): dx is 120, so the curve uses (0,0) as its control
     * point, ends at the midpoint (60,20), and (120,40) becomes the next anchor. Smaller moves are
     * ignored.
     */
    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mTouchX);
        float dy = Math.abs(y - mTouchY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mTouchX, mTouchY, (x + mTouchX)/2, (y + mTouchY)/2);
            mTouchX = x;
            mTouchY = y;
        }
    }


    /**
     * The path ends at the last accepted point, not at where the finger lifted. Copying the path
     * and paint keeps later brush-size changes off finished strokes.
     */
    private void touchUp() {
        mPath.lineTo(mTouchX, mTouchY);
        mEraserPaths.push(new LinePath(mPath,mDrawPaint));
        mPath = new Path();
    }

    public void isModeEraser(boolean isModeEraser) {
        this.isModeEraser = isModeEraser;
        invalidate();
    }

    /**
     * Maps 0..100 to a radius of 15..150. For example, 50 gives (30 + 135) / 2 = 82.5.
     */
    public void setBrushCircle(int progress) {
        this.radiusCircle = (30 + (progress / 100f) * 270) / 2.0f;
        invalidate();
    }

    /**
     * Uses the same 30..300 width mapping without a redraw. The new width applies to the stroke in
     * progress and to later strokes, while finished LinePaths keep their own copy.
     */
    public void setBrushSize(int progress) {
        float sizeStroke = 30 + (progress / 100f) * 270;
        mDrawPaint.setStrokeWidth(sizeStroke);
        this.radiusCircle = sizeStroke / 2.0f;
    }

    /**
     * Removing the last remaining stroke greys the undo icon and lets the next touch set a new
     * outline start.
     */
    public void undo() {
        if (!mDrawnPaths.empty()) {
            if (mDrawnPaths.size() == 1) {
                isFirstPoint = false;
                setModeForImage(imgUndo, false);
            }
            ArrayList<Point> removedPaths = mDrawnPaths.pop();
            mRedoPaths.push(removedPaths);
            points.removeAll(removedPaths);
            path = new Path();

            invalidate();

            setModeForImage(imgRedo, true);
        }
    }

    /**
     * Redone points go back at the end of points. A new stroke clears the redo stack, so this
     * restores the order they had before.
     */
    public void redo() {
        if (!mRedoPaths.empty()) {
            if (mRedoPaths.size() == 1) {
                setModeForImage(imgRedo, false);
            }
            ArrayList<Point> removedPaths = mRedoPaths.pop();
            mDrawnPaths.push(removedPaths);
            points.addAll(removedPaths);

            path = new Path();

            invalidate();

            setModeForImage(imgUndo, true);
        }
    }

    /**
     * this.path is built on each draw from points and is replaced only by setBitmap, undo, redo
     * and saveBitmap.
     */
    @Override
    public void onDrawNew(Canvas canvas) {
        super.onDrawNew(canvas);
        if (bitmap != null) {
            // Draw order matters: blur behind, the cut-out bitmap over it, then finished strokes,
            // the stroke in progress, the brush circle and the tracing outline.
            // The blur is drawn once its background render has finished.
            if (isDrawBlur && blurBitmap != null)
                canvas.drawBitmap(blurBitmap, 0, 0, null);

            canvas.drawBitmap(bitmap, leftBitmap, topBitmap, null);
            for (LinePath b : mEraserPaths) {
                canvas.drawPath(b.getDrawPath(),b.getDrawPaint());
            }
            if (mPath != null)
                canvas.drawPath(mPath, mDrawPaint);
            if (isModeEraser && isDraw) {
                canvas.drawCircle(xCircle, yCircle, radiusCircle, circlePaint);
            }

            if (!isSave) {
                if (points != null && points.size() > 0) {
                    boolean first = true;

                    // Steps by two. Each even-indexed point is a control point and the next point
                    // is the curve end. With 5 points this gives moveTo p0, quadTo(p2, p3), lineTo
                    // p4; p1 is skipped.
                    for (int i = 0; i < points.size(); i += 2) {
                        Point point = points.get(i);
                        if (first) {
                            first = false;
                            this.path.moveTo(point.x, point.y);

                        } else if (i < points.size() - 1) {
                            Point next = points.get(i + 1);
                            this.path.quadTo(point.x, point.y, next.x, next.y);

                        } else {
                            mlastpoint = points.get(i);
                            this.path.lineTo(point.x, point.y);

                        }
                    }
                    canvas.drawPath(path, paint);
                }
            }
        }
    }

    /**
     * Only the tint changes, red for enabled and grey for disabled; click handling is left as it
     * is.
     */
    private void setModeForImage(ImageView imageView, boolean enable) {
        if (enable) {
            imageView.setColorFilter(getResources().getColor(R.color.red3));
        } else {
            imageView.setColorFilter(getResources().getColor(R.color.grey_2));
        }
    }

    /**
     * Undo, redo and brush stacks are left untouched, and brush width returns to 150.
     */
    public void resetView() {
        points.clear();
        setupPaint();
        points = new ArrayList<Point>();
        bfirstpoint = false;
        flgPathDraw = true;
        invalidate();
    }

    // Cuts the traced outline out of the bitmap and switches to the blur editing stage.
    public void saveBitmap() {
        // Appending the start point closes the outline before it is filled.
        points.add(firstPoint);
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig());
        Canvas mCanvas = new Canvas(outputBitmap);
        Path mPath = new Path();
        // A large starting value so the first point always becomes the minimum x and y.
        leftBitmap = 10000000;
        topBitmap = 10000000;
        boolean first = true;
        for (Point p : points) {
            if (leftBitmap > p.x) {
                leftBitmap = p.x;
            }
            if (topBitmap > p.y) {
                topBitmap = p.y;
            }
            if (first) {
                first = false;
                mPath.moveTo(p.x, p.y);
            } else {
                mPath.lineTo(p.x, p.y);
            }
        }

        Paint mPaint = new Paint();
        // A default Paint fills the closed path opaque, which forms the mask.
        mCanvas.drawPath(mPath, mPaint);
        // SRC_IN keeps the source bitmap only where the mask is opaque, so everything outside the
        // outline stays transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mCanvas.drawBitmap(bitmap, 0, 0, mPaint);

        // With SRC_IN still set, a transparent 10-pixel stroke along the outline clears a band
        // centred on the edge.
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10.f);
        mCanvas.drawPath(mPath, mPaint);

        Region mRegion = new Region();
        // The clip limits the bounds to the bitmap, so an outline drawn partly outside it still
        // crops within range.
        mRegion.setPath(mPath, new Region(0, 0, outputBitmap.getWidth(), outputBitmap.getHeight()));
        Rect bounds = mRegion.getBounds();
        if (bounds.width() > 0 && bounds.height() > 0) {
            // The crop is drawn later at leftBitmap/topBitmap, which places it where it was cut.
            bitmap = Bitmap.createBitmap(outputBitmap, bounds.left, bounds.top,
                    bounds.width(), bounds.height());
            points.clear();
            isFirstPoint = false;
            isDrawBlur = true;
            invalidate();

            this.path = new Path();

            isSave = true;
        } else {
            // Still tracing: the uncut bitmap stays where it was.
            leftBitmap = 0;
            topBitmap = 0;
        }
    }

    /**
     * For example, 50 gives half of maxOffset, 60 dp in pixels.
     */
    public void setOffset(int _offset) {
        this.currentOffset = (int) (maxOffset * (_offset / 100f));
        invalidate();
    }

    /**
     * Slider value 0..100. NORMAL rebuilds the blur with the new radius, PIXEL rebuilds the
     * pixelation, and PAINT makes this call change nothing.
     */
    public void setRadius(int _radius) {
        if (this.typeBlur == BlurFragment.TYPE_BLUR.NORMAL) {
            // For example, 50 gives (int) (1 + 0.5 * 24) = 13. The clamps cover inputs outside
            // 0..100.
            this.radius = (int) (MIN_RADIUS + (_radius / 100f) * (MAX_RADIUS - MIN_RADIUS));
            if (this.radius > this.MAX_RADIUS) {
                this.radius = this.MAX_RADIUS;
            }
            if (this.radius < this.MIN_RADIUS) {
                this.radius = this.MIN_RADIUS;
            }

            // The factor is shared, so later colour changes and switches back to NORMAL keep this
            // radius.
            factor.radius = this.radius;

            PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
                @Override
                public void doingBackground() {
                    blurBitmap = Blur.of(getContext(), originalBitmap, factor);
                }

                @Override
                public void onCompleted() {
                    invalidate();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (this.typeBlur == BlurFragment.TYPE_BLUR.PIXEL) {
            // For example, 50 gives (int) (5 + 0.5 * 25) = 17.
            current_pixel = (int) (MIN_PIXEL + (_radius / 100f) * (MAX_PIXEL - MIN_PIXEL));
            if (current_pixel > MAX_PIXEL) {
                current_pixel = MAX_PIXEL;
            }
            if (current_pixel < MIN_PIXEL) {
                current_pixel = MIN_PIXEL;
            }
            changeBitmapTypeBlur(new PixelationFilterTransformation(current_pixel));
        }
    }

    /**
     * Glide's submit().get() blocks the background task until the transformed bitmap is ready. If
     * it fails, blurBitmap keeps its previous image, and the progress bar is hidden either way.
     */
    private void changeBitmapTypeBlur(Transformation transformation) {
        PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
            @Override
            public void doingBackground() {
                try {
                    blurBitmap = Glide.with(getContext()).asBitmap().load(originalBitmap)
                            .apply(RequestOptions.bitmapTransform(transformation))
                            .submit().get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                invalidate();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Expects "#RRGGBB". For "#FF0000" this builds "#33FF0000", so the tint gets alpha 0x33 (51 of
     * 255). A blank value sets colour 0 and fully transparent.
     */
    public void changeColorBlur(String _colorBlur) {
        if (!PhotorTool.isBlank(_colorBlur)) {
            _colorBlur = "#33" + _colorBlur.substring(1);
            factor.color = Color.parseColor(_colorBlur);
        } else {
            factor.color = 0;
        }
        this.typeBlur = BlurFragment.TYPE_BLUR.NORMAL;
        PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
            @Override
            public void doingBackground() {
                blurBitmap = Blur.of(getContext(), originalBitmap, factor);
            }

            @Override
            public void onCompleted() {
                invalidate();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shows the progress bar before the rebuild, and each case hides it on completion. An id
     * matching no case leaves it visible. NORMAL reuses the factor, so the current radius and
     * colour apply.
     */
    public void setTypeBlur(int id) {
        progressBar.setVisibility(View.VISIBLE);
        switch (id) {
            case R.drawable.ic_mosiac:
                this.typeBlur = BlurFragment.TYPE_BLUR.PIXEL;
                changeBitmapTypeBlur(new PixelationFilterTransformation(current_pixel));
                break;
            case R.drawable.ic_normal:
                this.typeBlur = BlurFragment.TYPE_BLUR.NORMAL;
                PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
                    @Override
                    public void doingBackground() {
                        blurBitmap = Blur.of(getContext(), originalBitmap, factor);
                    }

                    @Override
                    public void onCompleted() {
                        progressBar.setVisibility(View.GONE);
                        invalidate();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.drawable.ic_wind:
                this.typeBlur = BlurFragment.TYPE_BLUR.PAINT;
                // The Kuwahara radius is fixed at 20, and setRadius does not change it.
                changeBitmapTypeBlur(new KuwaharaFilterTransformation(20));
                break;
        }
    }
    /**
     * Copies the path and paint when a stroke ends, so resetting mPath or changing mDrawPaint
     * afterwards leaves the recorded stroke as it was.
     */
    private class LinePath {
        private  Paint mDrawPaint;
        private  Path mDrawPath;

        private LinePath(Path path, Paint paint) {
            mDrawPaint = new Paint(paint);
            mDrawPath = new Path(path);
        }
        private Paint getDrawPaint(){
            return mDrawPaint;
        }
        private Path getDrawPath(){
            return mDrawPath;
        }
    }
}
