// Stand-in for the DeepLab segmentation model behind ml.DeeplabModel: no TFLite runtime nor model
// file can run here. segment() marks as subject the pixels whose colour is far from the average
// colour of the image's border, computed from the input.
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.ml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class DeeplabModel {
    private static final int INPUT_SIZE = 257;
    /** Sum of the red, green and blue differences above which a pixel is subject. */
    private static final int THRESHOLD = 96;
    private static DeeplabModel instance;

    public static synchronized DeeplabModel getInstance() {
        if (instance == null) instance = new DeeplabModel();
        return instance;
    }

    /** Nothing to load for this stand-in: it is always ready. */
    public boolean initialize(Context context) {
        return true;
    }

    public int getInputSize() {
        return INPUT_SIZE;
    }

    /**
     * Takes the image scaled so its longer side is the input size, centred in an input-size
     * square, and returns a mask of that square: opaque on the subject, clear elsewhere.
     */
    public Bitmap segment(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = Math.min(bitmap.getWidth(), INPUT_SIZE), h = Math.min(bitmap.getHeight(), INPUT_SIZE);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x != 0 && y != 0 && x != w - 1 && y != h - 1) continue;
                int c = pixels[y * w + x];
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        int avgR = (int) (r / n), avgG = (int) (g / n), avgB = (int) (b / n);

        int[] mask = new int[INPUT_SIZE * INPUT_SIZE];
        int offsetX = (INPUT_SIZE - w) / 2, offsetY = (INPUT_SIZE - h) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                int distance = Math.abs(Color.red(c) - avgR) + Math.abs(Color.green(c) - avgG)
                        + Math.abs(Color.blue(c) - avgB);
                if (distance > THRESHOLD) mask[(y + offsetY) * INPUT_SIZE + x + offsetX] = Color.WHITE;
            }
        }
        return Bitmap.createBitmap(mask, INPUT_SIZE, INPUT_SIZE, Bitmap.Config.ARGB_8888);
    }
}
