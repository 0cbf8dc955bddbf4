// Stand-in for jp.wasabeef.blurry.internal.Blur: the served blurry 4.0.1 keeps its Blur
// package-private in jp.wasabeef.blurry. Hands the work to the served Blurry's public API,
// which blurs synchronously into an ImageView.
package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import jp.wasabeef.blurry.Blurry;

public class Blur {
    public static Bitmap of(Context context, Bitmap source, BlurFactor factor) {
        Bitmap input = source;
        if (factor.width > 0 && factor.height > 0
                && (factor.width != source.getWidth() || factor.height != source.getHeight())) {
            input = Bitmap.createScaledBitmap(source, factor.width, factor.height, true);
        }
        ImageView target = new ImageView(context);
        Blurry.with(context).radius(factor.radius).sampling(factor.sampling).color(factor.color)
                .from(input).into(target);
        return ((BitmapDrawable) target.getDrawable()).getBitmap();
    }
}
