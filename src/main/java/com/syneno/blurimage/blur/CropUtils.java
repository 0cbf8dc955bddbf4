package com.syneno.blurimage.blur;

public class CropUtils {

    /**
     * Straight-line distance between (x1, y1) and (x2, y2).
     */
    public static float getPointsDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }
}
