package com.syneno.blurimage.java;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Spinner;
import android.widget.Toast;

import com.bralavex.dialoglib.MyDialog;
import com.syneno.blurimage.java.util.OnCustomClickListener;

import java.lang.reflect.Field;

/**
 * Small view, network, share and store helpers used across the app.
 */
public class PhotorTool {
    private static final float PRESSED_SCALE = 0.9f;
    private static final float MAX_SPINNER_HEIGHT_DP = 300f;

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static void removeGlobalOnLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * The view shrinks while pressed and reports the release inside it as a click with its event;
     * a programmatic click (performClick) reports with a null event.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void clickScaleView(View view, OnCustomClickListener listener) {
        view.setOnClickListener(v -> listener.OnCustomClick(v, null));
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                    if (event.getX() >= 0 && event.getX() <= v.getWidth()
                            && event.getY() >= 0 && event.getY() <= v.getHeight()) {
                        listener.OnCustomClick(v, event);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                    break;
            }
            return true;
        });
    }

    /**
     * Draws the view as it is laid out now into a new bitmap of its size.
     */
    public static Bitmap getBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Caps the height of the spinner's drop-down list. The framework keeps the popup private, so
     * it is reached by reflection; where that is refused the list keeps its own height.
     */
    public static void setMaxSpinner(Spinner spinner) {
        int height = (int) convertDpToPixel(MAX_SPINNER_HEIGHT_DP, spinner.getContext());
        for (Class<?> c = spinner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object popup = field.get(spinner);
                popup.getClass().getMethod("setHeight", int.class).invoke(popup, height);
                return;
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (Exception e) {
                Lo.e("setMaxSpinner: " + e);
                return;
            }
        }
    }

    /**
     * A chooser to share the store page of this app.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, MyDialog.BASE_GOOGLE_PLAY + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * The store page of packageName, or its web page when no store app answers.
     */
    public static void openMarket(Context context, String packageName) {
        MyDialog.getInstance().openMarket(context, packageName);
    }

    /**
     * A mail to the given addresses; a toast when no mail app answers.
     */
    public static void sendEmailMoree(Context context, String[] to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "you need install gmail", Toast.LENGTH_SHORT).show();
        }
    }
}
