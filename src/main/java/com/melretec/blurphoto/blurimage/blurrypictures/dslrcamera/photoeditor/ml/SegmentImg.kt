/*
 * Separates a photo's subject from its background and shows the subject sharp over a blurred,
 * tinted copy. SegmentImage scales the bitmap to the input size of DeeplabModel, gets a mask,
 * crops the centred region and scales it back to the photo's size, then uses it to cut out the
 * subject. The blurred photo goes into originalImage and the cut-out into blurImage, both inside
 * rootView. One second later, rootView is captured into mv and originalImage is set back to the
 * unblurred bitmap.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.ml

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Handler
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.LoadBitmapFromView
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyView
import com.syneno.blurimage.blur.tiltShift.util.BitmapUtils

import jp.wasabeef.blurry.Blurry

class SegmentImg (context: Context, bitmap: Bitmap, rootView: FrameLayout, originalImage: ImageView, blurImage: ImageView, mv: MyView, col: Int) {
    private val context:Context = context
    private val bitmap= bitmap
    private val rootView=rootView
    private val originalImage=originalImage
    private val blurImage=blurImage
    private val mv=mv
    /**
     * Tint colour applied on top of the blurred background.
     */
    private val  col=col
    fun SegmentImage()            //Creates segmented image
    {
        val deeplabModel = DeeplabModel.getInstance()
        val model_width: Int = deeplabModel.getInputSize()
        // For segmented output original dim
        val show_width: Int = bitmap.getWidth()
        val show_height: Int = bitmap.getHeight()
        // Scaling image to fit the model input size
        val resize_ratio =
            model_width.toFloat() / Math.max(bitmap.getWidth(), bitmap.getHeight())
        val target_width = Math.round(show_width * resize_ratio)
        val target_height = Math.round(show_height * resize_ratio)
        val imgscale = BitmapUtils.getResizedBitmap(bitmap, target_width, target_height)

        //Obtaining Segmented mask
        val maskimg: Bitmap = deeplabModel.segment(imgscale) ?: return

        //Scaling image for output
        val offset_x = (maskimg.getWidth() - target_width) / 2
        val offset_y = (maskimg.getHeight() - target_height) / 2
        val clipedImg =
            Bitmap.createBitmap(maskimg, offset_x, offset_y, target_width, target_height)
        // The mask is scaled back to the bitmap's own size so it lines up pixel for pixel in
        // cropBitmapWithMask.
        val dispImg: Bitmap? = BitmapUtils.getResizedBitmap(
            clipedImg,
            show_width,
            show_height
        )


        //Cropping image to mask
        val croppedImage: Bitmap? = cropBitmapWithMask(bitmap, dispImg)


        //Blurring Background
        val radius = 7
        val sampling = 3


        //Blury original image
        Blurry.with(context)
            .radius(radius)
            .sampling(sampling)
            .color(col)
            .from(bitmap)
            .into(originalImage);
        Glide.with(context)
            .load(croppedImage)
            .into(blurImage);
        // Handler() binds to the calling thread's Looper and Glide's into needs the main thread,
        // so SegmentImage must run there; the delay gives the asynchronous loads time to finish
        // before the snapshot.
        Handler().postDelayed({
            var snapshot = LoadBitmapFromView(rootView).get()
            snapshot = Bitmap.createScaledBitmap(
                snapshot,
                snapshot.width,
                snapshot.height,
                true
            )

            mv.setBitmapForView(snapshot)
            // originalImage is reset to the sharp photo once its blurred state has been captured
            // into mv.
            Glide.with(context)
                .load(bitmap)
                .into(originalImage)

        }, 1000)


    }

    /**
     * Returns a copy of original keeping only the pixels covered by the mask, or null if either
     * bitmap is null or original has no area.
     */
    private fun cropBitmapWithMask(original: Bitmap?, mask: Bitmap?): Bitmap? {
        if (original == null || mask == null) {
            return null
        }
        val width = original.width
        val height = original.height
        if (width <= 0 || height <= 0) {
            return null
        }
        val finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(finalBitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // DST_IN keeps the already drawn original only where the mask has alpha, scaled by that
        // alpha, so transparent mask areas become transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawBitmap(original, 0f, 0f, null)
        canvas.drawBitmap(mask, 0f, 0f, paint)
        paint.xfermode = null
        return finalBitmap
    }


}
