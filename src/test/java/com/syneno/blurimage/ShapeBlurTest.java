/*
 * Opens the shape-blur editor the way a user reaches it, from home through pick and crop, renders
 * views to bitmaps and compares their pixels with the checkerboard SRC to tell sharp areas from
 * blurred ones. The helpers are static so TiltShiftBlurTest can reuse them through a static
 * import. A pixel counts as sharp only when it exactly equals SRC at the same coordinates, which
 * works because the editor shows the 320-px image at 1:1. Blur only changes a pixel whose blur
 * reach extends into a cell of the other colour, so probe points sit at cell middles.
 */
package com.syneno.blurimage;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyViewModel;
import com.syneno.blurimage.activity.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The shape editor from crop's hand-off; NATIVE graphics, NoRenderScript shadow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeBlurTest {
    /** 320x320 (the editors' width here, so shown 1:1), black and white cells of 32 px. */
    static final Bitmap SRC = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
    static {
        // A cell is black when the sum of its column and row indexes is even: (48, 176) falls in
        // cell 1 + 5 = 6, which is black, and (16, 16) falls in cell 0, also black.
        for (int y = 0; y < 320; y++)
            for (int x = 0; x < 320; x++) SRC.setPixel(x, y, (x / 32 + y / 32) % 2 == 0 ? Color.BLACK : Color.WHITE);
    }

    /** Home -> pick -> crop -> editor through the graph's actions; MyViewModel set where home and crop set it. */
    static MainActivity openEditor(int feature, int action) throws Exception {
        // The feature is set on the activity-scoped MyViewModel before navigating, so the editor
        // reads it when it opens.
        MainActivity activity = AppDriver.start();
        MyViewModel model = ViewModelProviders.of(activity).get(MyViewModel.class);
        model.setFeature(feature);
        AppDriver.nav(activity).navigate(R.id.action_fragmentHome_v2_to_fragmentPickImage);
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png");
        // Creates the folders so the stream can create the file; the result is ignored because an
        // existing folder also gives false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { SRC.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Bundle args = new Bundle();
        args.putString("image_uri", file.getPath());
        AppDriver.nav(activity).navigate(R.id.action_fragmentPickImage_to_fragmentCropImage, args);
        AppDriver.idle();
        // The cropped bitmap is set after the crop screen opens, so the editor action gets SRC
        // itself rather than the crop screen's output.
        model.setImageCrop(SRC);
        AppDriver.nav(activity).navigate(action);
        AppDriver.idle();
        return activity;
    }

    /**
     * The view must already be laid out, since a width or height of 0 makes createBitmap throw.
     */
    static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static boolean sharp(Bitmap shot, int x, int y) {
        return shot.getPixel(x, y) == SRC.getPixel(x, y);
    }

    /**
     * Idles first so the list has laid out its holders; a position with no holder gives null and
     * fails with a NullPointerException.
     */
    static void clickItem(MainActivity a, int list, int position) {
        AppDriver.idle();
        ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.idle();
    }

    /**
     * A black-and-white or grey pixel gives about 0, while a blue tint such as #1378b6 makes blue
     * exceed red.
     */
    static int blueOverRed(View v, int x, int y) {
        int c = draw(v).getPixel(x, y);
        return Color.blue(c) - Color.red(c);
    }

    @Test
    public void squareShowsTheSharpPhotoCircleChangesItDoneSavesTheSnapshot() throws Exception {
        MainActivity a = openEditor(R.id.shape_blur, R.id.action_fragmentCropImage_to_fragmentShapeBlur);
        View root = a.findViewById(R.id.root_layout);
        // The whole root is drawn, so the snapshot includes the overlays above the blurred image.
        Bitmap shot = draw(root);
        assertEquals(320, shot.getWidth());
        // the square spans 80..240: its middle and its corner are sharp, (48, 176) is outside
        assertTrue(sharp(shot, 160, 160) && sharp(shot, 230, 230));
        assertFalse(sharp(shot, 48, 176));

        // The circle is centred on (160, 160) with radius 80; (230, 230) lies about 99 px away (70
        // times the square root of 2), so it is now blurred.
        clickItem(a, R.id.rcv_shape_feature, 2); // circle of radius 80: the square's corner falls out
        shot = draw(root);
        assertTrue(sharp(shot, 160, 160));
        assertFalse(sharp(shot, 230, 230));

        a.findViewById(R.id.tv_done).performClick();
        AppDriver.idle();
        assertEquals("saveAndShareFragment2", AppDriver.destination(a));
        Bitmap result = ViewModelProviders.of(a).get(MyViewModel.class).getImageResult().getValue();
        // Done stores exactly what the screen showed.
        assertTrue(result.sameAs(shot));
        assertFalse("the editor's observers went with its view", ViewModelProviders.of(a).get(MyViewModel.class).getImageCrop().hasObservers());
    }

    @Test
    public void colourOpacityAndTheBackDialog() throws Exception {
        MainActivity a = openEditor(R.id.shape_blur, R.id.action_fragmentCropImage_to_fragmentShapeBlur);
        // The tint and opacity checks probe (48, 176), the middle of a black cell, 16 px from
        // every edge.
        View blurred = a.findViewById(R.id.blurred_image);
        ((BottomNavigationView) a.findViewById(R.id.coordinate)).setSelectedItemId(R.id.ic_color);
        clickItem(a, R.id.rcv_shape_color, 0); // #1378b6 tints the blur
        assertTrue(blueOverRed(blurred, 48, 176) > 20);
        a.findViewById(R.id.img_none).performClick();
        AppDriver.idle();
        // A tolerance of 3 allows for rounding in the untinted blur.
        assertTrue(Math.abs(blueOverRed(blurred, 48, 176)) < 3);

        // opacity / 4 is the radius: 1 leaves a cell's middle pure, 0 keeps that blur, 25 greys it
        SeekBar opacity = a.findViewById(R.id.seekBarShape);
        // Progress 4 gives radius 1, which cannot reach the edges 16 px away; progress 100 gives
        // 25, which reaches the neighbouring white cells.
        opacity.setProgress(4);
        AppDriver.idle();
        assertTrue(sharp(draw(blurred), 48, 176));
        opacity.setProgress(0);
        AppDriver.idle();
        assertTrue(sharp(draw(blurred), 48, 176));
        opacity.setProgress(100);
        AppDriver.idle();
        assertFalse(sharp(draw(blurred), 48, 176));

        // Cancel shows a confirm dialog; its negative button keeps the editor, while back followed
        // by the positive button returns to crop.
        a.findViewById(R.id.tv_cancel_out).performClick();
        AppDriver.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertEquals("fragmentShapeBlur", AppDriver.destination(a));
        a.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("fragmentCropImage", AppDriver.destination(a));
    }
}
