/*
 * A finger-driven brush that paints a blurred, pixelated or painterly copy of the image over the
 * original. setBitmap stores the source bitmap and a BlurFactor, then builds the effect bitmap in
 * the background; on completion it becomes a clamped BitmapShader on mDrawPaint, so each stroke
 * shows the effect pixels at the same coordinates. Touches build a smoothed Path that is pushed as
 * a LinePath onto an undo stack when released, and onDrawNew replays every stored stroke, the
 * stroke in progress and a cursor. setBitmap must run before any touch or setting, because factor,
 * progressBar and the undo/redo icons are only assigned there.
 */
package com.syneno.blurimage.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.syneno.blurimage.customview.GlassImageView;
import com.syneno.blurimage.fragment.BlurFragment.TYPE_BLUR;
import com.syneno.blurimage.java.Lo;
import com.syneno.blurimage.java.PhotorThread;
import com.syneno.blurimage.java.PhotorTool;

import java.util.Stack;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;
import jp.wasabeef.glide.transformations.gpu.KuwaharaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation;

public class BrushDrawingView extends GlassImageView {

    /**
     * Minimum movement in pixels, on either axis, before touchMove adds a curve segment.
     */
    private final static float TOUCH_TOLERANCE = 100;

    /**
     * Paint for the live stroke and for the LinePath made on release; it is either mDrawPaint
     * (effect brush) or eraserPaint.
     */
    private Paint currentPaint;

    /**
     * Effect version of originalBitmap, rebuilt whenever the blur type, radius, pixel size or
     * colour changes.
     */
    private Bitmap blurBitmap;
    private BitmapShader bitmapShader;
    private Paint redPaint, circlePaint;
    /**
     * Radius of the filled dot drawn at the finger: 6 dp in pixels.
     */
    private int radiusRed;
    private  BlurFactor factor ;
    private ImageView imgUndo,imgRedo;
    private Bitmap originalBitmap;
    private ProgressBar progressBar;

    /**
     * One finished stroke; the constructor copies the path and paint so later resets of mPath or
     * changes to the live paints leave the stored stroke as it was.
     */
    public class LinePath {
        /**
         * Constructor with Path and Paint params to draw lines on canvas when user touches the ImageView
         *
         * @param path This is Path object
         * @param paint This is Paint object
         */
        public LinePath(Path path, Paint paint) {
            this.mDrawPaint = new Paint(paint);
            this.mDrawPath = new Path(path);
        }

        private Paint mDrawPaint;
        private Path mDrawPath;

        /**
         * Getter method to get Paint
         *
         * @return Returns Paint
         */
        public Paint getDrawPaint() {
            return mDrawPaint;
        }

        /**
         * Getter method to return Path
         *
         * @return Returns Path
         */
        public Path getDrawPath() {
            return mDrawPath;
        }
    }

    private static final String TAG = "dsk";
    private Paint mDrawPaint;
    /**
     * Finished strokes, oldest first; onDrawNew draws them in this order.
     */
    private Stack<LinePath> mDrawnPaths = new Stack<>();
    /**
     * Strokes removed by undo, ready for redo; any new touch-down empties it.
     */
    private Stack<LinePath> mRedoPaths = new Stack<>();
    private boolean mBrushDrawMode = true;
    private float mTouchX, mTouchY;
    private Canvas mDrawCanvas;

    private Path mPath;
    private Paint eraserPaint;
    private int radius = 12;
    /**
     * Passed to BlurFactor.sampling with radius; together they control how Blur.of builds
     * blurBitmap.
     */
    private int sampling = 3;
    public  final static int MIN_BRUSH = 30;
    public  final static int MAX_BRUSH = 300;

    /**
     * Starting eraser width, equal to the 150 px start width of mDrawPaint.
     */
    private float current_eraser_size = 150;

    private final int MAX_PIXEL = 30 ;
    private final int MIN_PIXEL = 5;

    /**
     * Default pixelation block size; equals the value setRadius gives for a seekbar value of 50.
     */
    private int current_pixel = 17;
    /**
     * Farthest the stroke can be drawn above the finger, set in initPaint to 120 dp in pixels.
     */
    private int maxOffset = 0;
    private int currentOffset = 0;

    private TYPE_BLUR typeBlur = TYPE_BLUR.NORMAL;


    private final int MIN_RADIUS = 1 ;
    private final int MAX_RADIUS = 25;

    private float radiusCircle = 75;
    /**
     * Cursor position; it starts off-screen so no cursor shows until the first touch.
     */
    private float xCircle = -1000, yCircle = -1000;

    /**
     * When true, the next draw leaves out the cursor; the next touch-down clears it.
     */
    private Boolean isSave = false;
    public BrushDrawingView(Context context) {
        this(context, null);
    }

    public BrushDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBrushDrawing();
    }

    public BrushDrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBrushDrawing();
    }

    /**
     * w and h go into the BlurFactor that Blur.of uses; the blurred copy is then built in the
     * background.
     */
    public void setBitmap(Bitmap mBitmap, int w, int h,ProgressBar progressBar,ImageView imgUndo, ImageView imgRedo) {
        super.setGlassBitmap(mBitmap);
        this.imgUndo = imgUndo;
        this.imgRedo = imgRedo;
        this.originalBitmap = mBitmap;
        this.progressBar = progressBar;
        factor = new BlurFactor();
        factor.width = w;
        factor.height = h;
        factor.sampling = sampling;
        factor.radius = radius;
        getBitmapBlur();
    }

    /**
     * Clears history first, since stored strokes belong to the old image.
     */
    public void setBitmapBlur(Bitmap mBitmap) {
        this.originalBitmap = mBitmap;
        clearAll();
        super.setGlassBitmap(mBitmap);
        getBitmapBlur();
    }

    private void setupBrushDrawing() {
        // Strokes are drawn on a hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE,null);

        mDrawPaint = new Paint();
        mPath = new Path();

        eraserPaint = new Paint();

        initPaint();

    }

    private void initPaint() {
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeWidth(150);
        mDrawPaint.setAntiAlias(false);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        // Turning anti-aliasing off and adding a normal blur mask of radius 10 softens the brush
        // edge.
        mDrawPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
         // 1 dp in pixels; it sets the ring width and scales radiusRed and maxOffset.
         float strikeCircle = PhotorTool.convertDpToPixel(1, getContext());
        circlePaint.setStrokeWidth(strikeCircle);
        circlePaint.setColor(getResources().getColor(R.color.red3));

        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setColor(getResources().getColor(R.color.red3));
        radiusRed =(int) (strikeCircle * 6);

         maxOffset = (int) (strikeCircle * 120);

        currentPaint = mDrawPaint;

        eraserPaint.setStrokeWidth(current_eraser_size);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR transfer mode: eraser strokes clear pixels instead of painting the effect.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    public void changeColorBlur(String colorHex) {
        if (!PhotorTool.isBlank(colorHex)) {
            // Replaces the leading '#' with "#33", adding alpha 0x33 (51/255, about 20%);
            // "#FF0000" becomes "#33FF0000". The input must be '#' plus six hex digits.
            colorHex = "#33" + colorHex.substring(1);
            factor.color = Color.parseColor(colorHex);
        } else {
            // Colour 0 is fully transparent.
            factor.color = 0;
        }
        // Colour goes into the normal Blur.of pass, so the style returns to NORMAL.
        typeBlur = TYPE_BLUR.NORMAL;
        getBitmapBlur();
    }
    public void setTypeBlur(TYPE_BLUR typeBlur) {
        this.typeBlur = typeBlur;
    }
    /**
     * Takes the chosen style icon's drawable id. The progress bar is shown here, and the
     * background callbacks hide it when the new bitmap is ready.
     */
    public void setTypeBlur(int id) {
        progressBar.setVisibility(View.VISIBLE);
        switch (id) {
            case R.drawable.ic_normal:
                typeBlur = TYPE_BLUR.NORMAL;
                getBitmapBlur();
                break;
            case R.drawable.ic_mosiac:
                typeBlur = TYPE_BLUR.PIXEL;
                changeBitmapTypeBlur(new PixelationFilterTransformation(current_pixel));
                break;
            case R.drawable.ic_wind:
                typeBlur = TYPE_BLUR.PAINT;
                // Kuwahara filter with radius 20 gives the paint-like look.
                changeBitmapTypeBlur(new KuwaharaFilterTransformation(20));
                break;
        }
    }

    /**
     * Glide's submit().get() blocks, so it runs only in the background callback. If it fails,
     * blurBitmap keeps its previous value and onCompleted shades with that.
     */
    private void changeBitmapTypeBlur(final Transformation transformation) {
      PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
          @Override
          public void doingBackground() {
              try {
                 blurBitmap = Glide.with(getContext())
                          .asBitmap()
                          .load(originalBitmap)
                          .apply(RequestOptions.bitmapTransform(transformation)).submit().get();

              } catch (ExecutionException e) {
                  e.printStackTrace();
              } catch (InterruptedException e) {
                  e.printStackTrace();
              }
          }
          @Override
          public void onCompleted() {
              // Same completion steps as in setRadius: new shader, hide progress bar, rebind
              // stored strokes, select the effect brush, redraw.
              bitmapShader = new BitmapShader(blurBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
              mDrawPaint.setShader(bitmapShader);
              progressBar.setVisibility(View.GONE);
              if(mDrawnPaths.size()>0){
                  for(int i=0;i<mDrawnPaths.size();i++){
                      LinePath path = mDrawnPaths.get(i);
                      // Strokes with an xfermode are eraser strokes and keep their own paint.
                      if (path.mDrawPaint.getXfermode()!=null) continue;
                      // Gives the stroke the live mDrawPaint so it shows the new shader.
                      path.mDrawPaint = mDrawPaint;
                  }
              }
              brushBlur();
              invalidate();
          }

          @Override
          public void onCancel() {

          }
      });
    }

    public void brushBlur() {
        currentPaint = mDrawPaint;
    }

    private void setModeForImage(ImageView imageView, boolean onMode) {
        if (onMode) {
            imageView.setColorFilter(getResources().getColor(R.color.text_crop));
        } else {
            imageView.setColorFilter(getResources().getColor(R.color.white));
        }
    }

    public void brushEraser() {
        currentPaint = eraserPaint;
    }


    /**
     * Shows the view when drawing mode is turned on.
     */
    void setBrushDrawingMode(boolean brushDrawingMode) {
        this.mBrushDrawMode = brushDrawingMode;
        if (mBrushDrawMode) {
            setVisibility(VISIBLE);
            refreshBrushDrawing();
        }

    }
    public void setBrushSize(int progress) {
      // Maps a 0–100 seekbar value onto 30–300 px: 50 gives 0.5 * 270 + 30 = 165 px and a cursor
      // radius of 82.5.
      float brushSize = (float) progress / 100 * (MAX_BRUSH - MIN_BRUSH) + MIN_BRUSH;
        mDrawPaint.setStrokeWidth(brushSize);
        eraserPaint.setStrokeWidth(brushSize);
        radiusCircle = brushSize / 2;
    }
    /**
     * Resizes only the cursor ring, as a preview; neither paint changes.
     */
    public void setBrushCircle(int progress) {
        float brushSize = (float) progress / 100 * (MAX_BRUSH - MIN_BRUSH) + MIN_BRUSH;
        radiusCircle = brushSize / 2;
        invalidate();
    }


    public void setOffset(int offset) {
        // Maps 0–100 onto 0..maxOffset: with maxOffset 240, a value of 50 gives 120 px.
        float valueOffset = (float) offset/100;
        currentOffset = (int) (maxOffset * valueOffset);
        invalidate();
    }

    /**
     * Same 30–300 px mapping as setBrushSize, applied only to the eraser and the cursor.
     */
    public void setEraserSize(int progress) {
        float brushSize = (float) progress / 100 * (MAX_BRUSH - MIN_BRUSH) + MIN_BRUSH;
        current_eraser_size = brushSize;
        eraserPaint.setStrokeWidth(current_eraser_size);
        radiusCircle = current_eraser_size / 2;
    }
    /**
     * Hides the cursor on the next draw, so that frame shows only the image and strokes.
     */
    public void saveImage() {
        isSave = true;
        invalidate();
    }

    /**
     * NORMAL maps 0–100 onto radius 1–25 (50 gives 0.5 * 24 + 1 = 13) and re-runs Blur.of. PIXEL
     * maps onto 5–30 blocks (50 gives 17.5, cast to 17). The clamps catch values outside 0–100.
     * PAINT ignores the seekbar.
     */
    public void setRadius(int valueSeekbar) {
        if(typeBlur == TYPE_BLUR.NORMAL) {
            this.radius = (int) ((float) valueSeekbar / 100 * (MAX_RADIUS - MIN_RADIUS) + MIN_RADIUS);
            if (radius > MAX_RADIUS) radius = MAX_RADIUS;
            if (radius < MIN_RADIUS) radius = MIN_RADIUS;
            factor.radius = radius;
            PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
                @Override
                public void doingBackground() {
                    blurBitmap = Blur.of(getContext(), originalBitmap, factor);
                }

                @Override
                public void onCompleted() {
                    bitmapShader = new BitmapShader(blurBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    mDrawPaint.setShader(bitmapShader);
                    progressBar.setVisibility(View.GONE);
                    if(mDrawnPaths.size()>0){
                        for(int i=0;i<mDrawnPaths.size();i++){
                            LinePath path = mDrawnPaths.get(i);
                            if (path.mDrawPaint.getXfermode()!=null) continue;
                            path.mDrawPaint = mDrawPaint;
                        }
                    }
                    brushBlur();
                    invalidate();
                }

                @Override
                public void onCancel() {

                }
            });
        }else  if(typeBlur == TYPE_BLUR.PIXEL){
            this.current_pixel = (int) ((float) valueSeekbar / 100 * (MAX_PIXEL - MIN_PIXEL) + MIN_PIXEL);
            if (current_pixel > MAX_PIXEL) current_pixel = MAX_PIXEL;
            if (current_pixel < MIN_PIXEL) current_pixel = MIN_PIXEL;
            changeBitmapTypeBlur(new PixelationFilterTransformation(current_pixel));
        }

    }

    /**
     * Builds the normal blur from factor and makes the effect brush current. Unlike setRadius, it
     * leaves stored strokes on their own paints.
     */
    private void getBitmapBlur() {
       PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
           @Override
           public void doingBackground() {
               blurBitmap = Blur.of(getContext(), originalBitmap, factor);
           }

           @Override
           public void onCompleted() {
               bitmapShader = new BitmapShader(blurBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
               mDrawPaint.setShader(bitmapShader);
               progressBar.setVisibility(View.GONE);
               currentPaint = mDrawPaint;
               invalidate();
           }

           @Override
           public void onCancel() {

           }
       });
    }

    void setBrushColor(int color) {
        mDrawPaint.setColor(color);
        setBrushDrawingMode(true);
    }

    void setBrushEraserSize(float brushEraserSize) {
        setBrushDrawingMode(true);
    }

    /**
     * Empties both stacks and the offscreen canvas; the undo/redo icons keep their colours.
     */
    public void clearAll() {
        mDrawnPaths.clear();
        mRedoPaths.clear();
        if (mDrawCanvas != null) {
            mDrawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        invalidate();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // An offscreen ARGB canvas the size of the view; touchUp draws each finished stroke into
        // it, so a positive size must be laid out before the first release.
        if (w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mDrawCanvas = new Canvas(bitmap);
        }

    }

    @Override
    public void onDrawNew(Canvas canvas) {
        // Draws the glass image first, so strokes appear above it.
        super.onDrawNew(canvas);
        try {
            for (LinePath linePath : mDrawnPaths) {

               canvas.drawPath(linePath.getDrawPath(), linePath.getDrawPaint());
            }
            if (mPath != null) {
                canvas.drawPath(mPath, currentPaint);
            }
            if(!isSave) {
                // The ring is drawn currentOffset px above the finger, where the stroke actually
                // lands; the red dot stays under the finger.
                canvas.drawCircle(xCircle, yCircle - currentOffset, radiusCircle, circlePaint);
                canvas.drawCircle(xCircle, yCircle, radiusRed, redPaint);
            }
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
            Lo.e("out of memory " + e);
        }
    }

    @Override
    public void onTouchEventNew(MotionEvent event) {
        super.onTouchEventNew(event);
        if (mBrushDrawMode) {
            float x = event.getX();
            float y = event.getY();
            xCircle = x;
            yCircle = y;
            // Strokes are moved up by currentOffset so the finger does not cover the painted area.
            float strokeY = y - currentOffset;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(isSave){
                        isSave = false;
                    }
                    touchStart(x,strokeY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(x,strokeY);
                    break;
                case MotionEvent.ACTION_UP:
                    touchUp();
                    break;
            }
            invalidate();
        }
    }

    /**
     * Moves the newest stroke to the redo stack. The undo icon goes white when the last stroke is
     * taken, and redo is highlighted. Returns whether more strokes remain to undo.
     */
    public boolean undo() {
        if (!mDrawnPaths.empty()) {
            if(mDrawnPaths.size() == 1){
                setModeForImage(imgUndo, false);
            }
            mRedoPaths.push(mDrawnPaths.pop());
            invalidate();
            setModeForImage(imgRedo, true);
        }
        return !mDrawnPaths.empty();
    }

    /**
     * Mirror of undo; returns whether more strokes remain to redo.
     */
    public boolean redo() {
        if (!mRedoPaths.empty()) {
            if(mRedoPaths.size() == 1){
                setModeForImage(imgRedo, false);
            }
            mDrawnPaths.push(mRedoPaths.pop());
            invalidate();
            setModeForImage(imgUndo, true);
        }

        return !mRedoPaths.empty();
    }


    private void touchStart(float x, float y) {
        // A new stroke ends the redo history.
        mRedoPaths.clear();
        setModeForImage(imgRedo, false);
        mPath.reset();
        mPath.moveTo(x, y);
        mTouchX = x;
        mTouchY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mTouchX);
        float dy = Math.abs(y - mTouchY);
        // Points under 100 px from the last accepted point on both axes are skipped. From (0,0) to
        // (120,30) the curve uses (0,0) as control point and ends at the midpoint (60,15), which
        // smooths corners.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mTouchX, mTouchY, ((x + mTouchX) / 2), ((y + mTouchY) / 2));
            mTouchX = x;
            mTouchY = y;
        }

    }

    private void touchUp() {
        // Ends at the last accepted point, not at the release point. A tap with no accepted move
        // makes a zero-length path, which the round cap draws as a dot.
        mPath.lineTo(mTouchX, mTouchY);
        mDrawCanvas.drawPath(mPath, currentPaint);

        mDrawnPaths.push(new LinePath(mPath, currentPaint));

        // A new Path object: the LinePath holds its own copy, and mPath then stays empty until the
        // next touch-down.
        mPath = new Path();
        setModeForImage(imgUndo,true);
    }


    private void refreshBrushDrawing() {
    }

}
