/*
 * A GlassImageView whose setBitmap puts one bitmap into both the displayed image and
 * imageDrawable, so the lens layout and snapshot read the image on screen.
 */
package com.syneno.blurimage.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

public class NewImage extends GlassImageView{
    public NewImage(Context context) {
        super(context);
    }

    public NewImage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setBitmap(Bitmap bitmap){
        imageDrawable = new BitmapDrawable(getResources(), bitmap);
        setImageBitmap(bitmap);
    }
}
