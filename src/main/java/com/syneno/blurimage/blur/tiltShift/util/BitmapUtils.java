package com.syneno.blurimage.blur.tiltShift.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

  /**
   * Method used to get a Bitmap scaled to the given size.
   *
   * @param bm Bitmap to be scaled
   * @param width Width in pixel after scaling
   * @param height Height in pixel after scaling
   * @return Scaled Bitmap
   */
  public static Bitmap getResizedBitmap(Bitmap bm, int width, int height) {

    // Sizes of zero or less become 1, because Bitmap.createBitmap rejects a zero size.
    if (width <= 0) {
      width = 1;
    }
    if (height <= 0) {
      height = 1;
    }
    int oldWidth = bm.getWidth();
    int oldHeight = bm.getHeight();

    // CREATE A MATRIX FOR THE MANIPULATION
    Matrix matrix = new Matrix();
    // RESIZE THE BITMAP
    matrix.postScale((float) width / oldWidth, (float) height / oldHeight);

    // "RECREATE" THE NEW BITMAP
    return Bitmap.createBitmap(bm, 0, 0, oldWidth, oldHeight, matrix, true);
  }
}
