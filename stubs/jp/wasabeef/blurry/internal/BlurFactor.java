// Stand-in for jp.wasabeef.blurry.internal.BlurFactor: the served blurry 4.0.1 keeps its
// BlurFactor package-private in jp.wasabeef.blurry. The settings of one blur.
package jp.wasabeef.blurry.internal;

import android.graphics.Color;

public class BlurFactor {
    /** Size of the result; 0 keeps the source's size. */
    public int width;
    public int height;
    public int radius = 25;
    public int sampling = 1;
    public int color = Color.TRANSPARENT;
}
