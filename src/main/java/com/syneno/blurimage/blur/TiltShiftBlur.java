/*
 * Renders a blurred copy of an image through PhotorThread's runBackground and hands it to a
 * BlurUtil that shows it over firstBitmap as the user touches imgMain. The constructor starts the
 * first render from originalBitmap. Its onCompleted creates blurUtil, installs the touch listener
 * and selects blur type 2. Later calls reuse the shared factor and originalBitmap and render
 * again, with either the blurry library's Blur.of or a Glide GPU transformation, then pass the
 * result to blurUtil.setBlurBitmap. typeBlur decides whether a slider change alters the blur
 * radius or the mosaic pixel size.
 */
package com.syneno.blurimage.blur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.syneno.blurimage.R;
import com.syneno.blurimage.blur.tiltShift.util.BlurUtil;
import com.syneno.blurimage.fragment.BlurFragment;
import com.syneno.blurimage.java.PhotorThread;
import com.syneno.blurimage.java.PhotorTool;

import java.util.concurrent.ExecutionException;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;
import jp.wasabeef.glide.transformations.gpu.KuwaharaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation;

public class TiltShiftBlur  {
    /**
     * Shared blur settings (size, radius, sampling, color) read by every Blur.of render, so a
     * value set by one method carries into later renders.
     */
    private BlurFactor factor;
    /**
     * blurBitmap is overwritten by each render and read in that render's onCompleted.
     * originalBitmap is the source that every render reads.
     */
    private Bitmap blurBitmap, firstBitmap, originalBitmap;
    private RelativeLayout layoutBlur;
    private BlurUtil blurUtil ;
    private ImageView imgMain;
    private Context context;
    private Activity activity;
    private int radius = 12, sampling = 3;
    private BlurFragment.TYPE_BLUR typeBlur = BlurFragment.TYPE_BLUR.NORMAL;
    /**
     * Mosaic pixel size, kept across mode switches so choosing mosaic again reuses the last slider
     * value.
     */
    private int current_pixel = 17;
    private boolean isModeEraser = false;
    private final int MIN_RADIUS = 1, MAX_RADIUS = 25;
    private final int MAX_PIXEL = 30, MIN_PIXEL = 5;
    private ProgressBar progressBar;

    public TiltShiftBlur(Activity activity, Context context, Bitmap bitmap, Bitmap originalBitmap, RelativeLayout layoutBlur, ImageView imgMain, ProgressBar progressBar) {
        this.originalBitmap = originalBitmap;
        this.layoutBlur = layoutBlur;
        this.imgMain = imgMain;
        this.context = context;
        this.activity = activity;
        this.progressBar = progressBar;
        this.firstBitmap = bitmap;
        initBlur();
    }

    private void initBlur(){
        // factor is built before the null check so that methods writing to factor do not hit a
        // null factor when there is no original bitmap.
        factor = new BlurFactor();

        // With no original bitmap no render starts, so blurUtil is never created.
        if (originalBitmap  == null) return;
        factor.width = originalBitmap.getWidth() ;
        factor.height = originalBitmap.getHeight();
        factor.radius = radius;
        factor.sampling = sampling;
        PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
            @Override
            public void doingBackground() {
                blurBitmap = Blur.of(context, originalBitmap, factor);
            }

            @Override
            public void onCompleted() {
                // blurUtil is created only here, after the first blurred bitmap exists.
                blurUtil = new BlurUtil(activity, firstBitmap, blurBitmap,  layoutBlur);
                imgMain.setOnTouchListener((v, event) -> {

                    blurUtil.handleTouchEvent(event);
                    // We have handled this event
                    return true;
                });

                // Type 2 is the same type that changeModeTiltShift selects for id 1.
                blurUtil.setBlurType(2);
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Later re-renders read originalBitmap, so it is replaced first, and factor takes its width
     * and height.
     */
    public void setBitmap(Bitmap bitmap){
        this.originalBitmap = bitmap;
        factor.width = bitmap.getWidth();
        factor.height = bitmap.getHeight();
        // Only the blur layer is replaced; the firstBitmap that BlurUtil already holds stays as it
        // was.
        PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
            @Override
            public void doingBackground() {
                blurBitmap = Blur.of(context, bitmap, factor);
            }

            @Override
            public void onCompleted() {
                blurUtil.setBlurBitmap(blurBitmap);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void isModeEraser(boolean mode){
        this.isModeEraser = mode;
    }

    public void setRadius(int radius){
        if (typeBlur == BlurFragment.TYPE_BLUR.NORMAL) {
            // Maps a 0–100 slider value linearly onto 1..25. For example, 50 gives 24*50/100 + 1 =
            // 13. The clamps catch inputs outside 0–100.
            this.radius = (int) ( (MAX_RADIUS - MIN_RADIUS) * radius / 100.0f + MIN_RADIUS);
            if (this.radius > MAX_RADIUS) this.radius = MAX_RADIUS;
            if (this.radius < MIN_RADIUS) this.radius = MIN_RADIUS;

            // Stored in factor so that later color or mode renders keep this radius.
            factor.radius = this.radius;

            PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
                @Override
                public void doingBackground() {
                    blurBitmap = Blur.of(context, originalBitmap, factor);
                }

                @Override
                public void onCompleted() {
                    blurUtil.setBlurBitmap(blurBitmap);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (typeBlur == BlurFragment.TYPE_BLUR.PIXEL) {
            // Maps 0–100 onto 5..30. For example, 50 gives 25*0.5 + 5 = 17.5, which truncates to
            // 17, the default current_pixel. In PAINT mode neither branch runs, so the slider has
            // no effect.
            current_pixel = (int)( (MAX_PIXEL - MIN_PIXEL) * radius / 100.0f + MIN_PIXEL);
            if (current_pixel > MAX_PIXEL) current_pixel = MAX_PIXEL;
            if (current_pixel < MIN_PIXEL) current_pixel = MIN_PIXEL;
            changeBitmapTypeBlur(
                    new PixelationFilterTransformation(current_pixel)
            );
        }
    }


    public void changeColorBlur(String color){
        if (!PhotorTool.isBlank(color)){
            // Replaces the first character with "#33", which adds an alpha byte to a six-digit hex
            // color. For example, "#FF0000" becomes "#33FF0000", a translucent red tint.
            color = "#33" + color.substring(1);
            factor.color = Color.parseColor(color);
        } else {
            factor.color = Color.TRANSPARENT;
        }
        // The tint only takes effect in the Blur.of path, so the type is forced back to NORMAL.
        typeBlur = BlurFragment.TYPE_BLUR.NORMAL;

        PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
            @Override
            public void doingBackground() {
                blurBitmap = Blur.of(context, originalBitmap, factor);
            }

            @Override
            public void onCompleted() {
                blurUtil.setBlurBitmap(blurBitmap);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void setTypeBlur(int id){
        // Each case's onCompleted hides the bar again.
        progressBar.setVisibility(View.VISIBLE);
        switch (id){
            case R.drawable.ic_normal:
                typeBlur = BlurFragment.TYPE_BLUR.NORMAL;

                PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
                    @Override
                    public void doingBackground() {
                        blurBitmap = Blur.of(context, originalBitmap, factor);
                    }

                    @Override
                    public void onCompleted() {
                        progressBar.setVisibility(View.GONE);
                        blurUtil.setBlurBitmap(blurBitmap);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;

            case R.drawable.ic_mosiac:
                typeBlur = BlurFragment.TYPE_BLUR.PIXEL;
                changeBitmapTypeBlur(
                        new PixelationFilterTransformation(current_pixel)
                );
                break;

            case R.drawable.ic_wind:
                typeBlur = BlurFragment.TYPE_BLUR.PAINT;
                changeBitmapTypeBlur(
                        new KuwaharaFilterTransformation( 20)
                );
                break;
        }
    }

    private void changeBitmapTypeBlur(Transformation transformation) {
        PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
            @Override
            public void doingBackground() {
                try {
                    // submit().get() blocks until Glide has produced the transformed bitmap, which
                    // is why it sits in doingBackground and not in onCompleted.
                    blurBitmap = Glide.with(context)
                            .asBitmap()
                            .load(originalBitmap)
                            .apply(RequestOptions.bitmapTransform(transformation))
                            .submit().get();
                } catch (ExecutionException e) {
                    // If the load fails, blurBitmap keeps the previous render, and onCompleted
                    // passes that bitmap on again.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                blurUtil.setBlurBitmap(blurBitmap);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void changeModeTiltShift(int id){
        // Before the first render has built blurUtil there is no mode to change.
        if (blurUtil == null) return;
        // Ids 1 and 2 select BlurUtil types 2 and 1, while 0 and 3 map to themselves. Any other id
        // changes nothing.
        switch (id){
            case 0:
                blurUtil.setBlurType(0);
                break;
            case 1:
                blurUtil.setBlurType(2);
                break;
            case 2:
                blurUtil.setBlurType(1);
                break;
            case 3:
                blurUtil.setBlurType(3);
                break;
        }
    }

}
