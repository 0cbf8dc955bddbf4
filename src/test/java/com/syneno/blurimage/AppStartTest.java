/*
 * Checks the app from a cold start: the splash has to hand over to the home screen with its six
 * buttons visible, and one back press on home only shows a short warning toast instead of leaving.
 * The first test also draws the window's decor view into an ARGB bitmap and writes it as a PNG
 * under target.
 */
package com.syneno.blurimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;
import com.syneno.blurimage.activity.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start as Android does it: the launcher activity inside its application class.
 * README's start command runs this class: it prints the destination the app reaches and writes a
 * picture of the window to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsThroughSplashToHome() throws Exception {
        MainActivity activity = AppDriver.start();
        String destination = AppDriver.destination(activity);
        System.out.println("Current destination: " + destination);
        assertEquals("fragmentHome_v2", destination);
        int[] shown = {R.id.auto_blur, R.id.quick_blur, R.id.shape_blur, R.id.tilt_shift_blur,
                R.id.ic_save_at_home, R.id.ic_setting_at_home};
        // isShown also needs every ancestor visible, so this fails if a button sits inside a
        // hidden container.
        for (int id : shown) assertTrue(activity.findViewById(id).isShown());

        View root = activity.getWindow().getDecorView();
        // The decor view has a size only because start ran layout; a zero width would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // A relative path, so the file lands under target in the working directory of the test
        // run.
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: " + png.getAbsolutePath());
    }

    @Test
    public void oneBackPressOnHomeOnlyWarns() {
        MainActivity activity = AppDriver.start();
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idle();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals("fragmentHome_v2", AppDriver.destination(activity));
    }
}
