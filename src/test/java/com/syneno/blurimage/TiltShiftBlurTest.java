/*
 * Tests the tilt-shift editor and its TiltShiftBlur engine, reusing ShapeBlurTest's openEditor,
 * draw, sharp, clickItem and blueOverRed. The engine does its work through PhotorThread, so tests
 * call drain() after each change to wait until earlier jobs have reported on the main thread.
 * drag() sends a press, move and release to the touch view, which moves the sharp band or erases
 * blur. field() reads private state of the fragment and the engine by reflection.
 */
package com.syneno.blurimage;

import static com.syneno.blurimage.ShapeBlurTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyViewModel;
import com.syneno.blurimage.activity.MainActivity;
import com.syneno.blurimage.blur.TiltShiftBlur;
import com.syneno.blurimage.java.PhotorThread;
import java.lang.reflect.Field;
import jp.wasabeef.blurry.internal.BlurFactor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The tilt-shift editor from crop's hand-off and its engine; NATIVE graphics, NoRenderScript shadow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiltShiftBlurTest {

    /** Records where each step of a PhotorThread job ran; the job fails when told to. */
    static class Job implements PhotorThread.IBackground {
        /**
         * A StringBuffer is used because the worker thread and the main thread both append to it.
         */
        final StringBuffer log = new StringBuffer();
        final boolean fail;
        Job(boolean fail) { this.fail = fail; }
        String where() { return Looper.myLooper() == Looper.getMainLooper() ? "main " : "worker "; }
        /**
         * Logs before throwing, so the log shows the step ran; the test expects the failure to be
         * reported as onCancel.
         */
        public void doingBackground() { log.append("background:").append(where()); if (fail) throw new IllegalStateException(); }
        public void onCompleted() { log.append("completed:").append(where()); }
        public void onCancel() { log.append("cancel:").append(where()); }
    }

    /** Waits until the engine's earlier jobs (one worker, in order) have reported on the main thread. */
    static void drain() {
        Job job = new Job(false);
        PhotorThread.getInstance().runBackground(job);
        // Stops after 20 idles even if the marker never completes; drain itself fails nothing, so
        // the caller's asserts then see whatever state there is.
        for (int i = 0; i < 20 && job.log.indexOf("completed") < 0; i++) AppDriver.idle();
    }

    static MainActivity open() throws Exception {
        MainActivity a = openEditor(R.id.tilt_shift_blur, R.id.action_fragmentCropImage_to_tiltShiftBlur);
        // The editor counts as built once the container holds two children.
        ViewGroup result = a.findViewById(R.id.image_result_tiltshift);
        for (int i = 0; i < 20 && result.getChildCount() < 2; i++) AppDriver.idle(); // the engine adds its view
        drain();
        return a;
    }

    static void drag(MainActivity a, float x0, float y0, float x1, float y1) {
        View touch = a.findViewById(R.id.image_main_tiltshift_2);
        // All three events share the down time t and are 10 ms apart, in the touch view's own
        // coordinates.
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField only searches the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void radialThenLinearAfterADragThenDone() throws Exception {
        MainActivity a = open();
        View result = a.findViewById(R.id.image_result_tiltshift);
        // At 320 px wide the result matches SRC's coordinates.
        assertEquals(320, result.getWidth());
        // radial: sharp within 80 px of the centre, fully blurred from 160
        assertTrue(sharp(draw(result), 160, 160));
        assertFalse(sharp(draw(result), 16, 16));

        ((TabLayout) a.findViewById(R.id.tab_mode)).getTabAt(2).select();
        // Tab 2 is linear mode.
        drag(a, 160, 160, 160, 40); // the band's middle line moves from y 160 to 40
        // (16, 40) now lies in the moved band, and (16, 300) lies far below it.
        assertTrue(sharp(draw(result), 16, 40));
        assertFalse(sharp(draw(result), 16, 300));

        a.findViewById(R.id.tv_done).performClick();
        AppDriver.idle();
        assertEquals("saveAndShareFragment2", AppDriver.destination(a));
        // Done stores exactly what the result view shows.
        assertTrue(ViewModelProviders.of(a).get(MyViewModel.class).getImageResult().getValue().sameAs(draw(result)));
    }

    @Test
    public void engineRadiusColourAndModes() throws Exception {
        MainActivity a = open();
        TiltShiftBlur engine = (TiltShiftBlur) field(AppDriver.current(a), "tiltShiftBlur");
        View result = a.findViewById(R.id.image_result_tiltshift);
        // Pairs of setRadius input and stored radius: 0 is raised to 1, 50 gives 13, and inputs of
        // 100 and above stay at 25.
        int[][] radius = {{0, 1}, {50, 13}, {100, 25}, {200, 25}};
        for (int[] r : radius) {
            engine.setRadius(r[0]);
            // An int compared with the Object from field() uses assertEquals(Object, Object),
            // which passes only if the field holds an equal Integer.
            assertEquals(r[1], field(engine, "radius"));
        }
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav_tiltShift)).setSelectedItemId(R.id.ic_color);
        clickItem(a, R.id.rcv_color_tiltshift, 0); // Feature's list: "#1378b6" -> changeColorBlur
        drain();
        // The list's colour #1378b6 is stored with an alpha byte of 0x33.
        assertEquals(0x331378b6, ((BlurFactor) field(engine, "factor")).color);
        assertTrue(blueOverRed(result, 16, 16) > 20);
        // An empty string clears the tint to fully transparent.
        engine.changeColorBlur("");
        drain();
        assertEquals(Color.TRANSPARENT, ((BlurFactor) field(engine, "factor")).color);

        engine.changeModeTiltShift(0); // no blur
        assertTrue(sharp(draw(result), 16, 16));
        engine.changeModeTiltShift(1); // radial
        assertFalse(sharp(draw(result), 16, 160));
        engine.changeModeTiltShift(2); // linear: the horizontal band through the centre
        assertTrue(sharp(draw(result), 16, 160));
        assertFalse(sharp(draw(result), 16, 16));
        engine.changeModeTiltShift(3); // eraser: the band stays, a stroke wipes the blur off
        // The stroke runs along y = 16, so (16, 16) is wiped sharp while (16, 300), outside both
        // the band and the stroke, stays blurred.
        drag(a, 4, 16, 40, 16);
        assertTrue(sharp(draw(result), 16, 16) && sharp(draw(result), 16, 160));
        assertFalse(sharp(draw(result), 16, 300));

        // mosaic needs OpenGL ES, missing here: the screen stays, opacity then warns
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav_tiltShift)).setSelectedItemId(R.id.ic_blur_style);
        clickItem(a, R.id.rcv_style_tiltShift, 1);
        drain();
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav_tiltShift)).setSelectedItemId(R.id.ic_opacity);
        // A dialog is showing and the destination has not changed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("tiltShiftBlur", AppDriver.destination(a));

        // a photo of another size is blurred at its own size
        engine.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        drain();
        assertEquals(200, ((Bitmap) field(engine, "blurBitmap")).getWidth());
    }

    @Test
    public void aModeTabBeforeTheEngineIsBuiltLeavesTheEditorOpen() throws Exception {
        MainActivity a = AppDriver.start();
        ViewModelProviders.of(a).get(MyViewModel.class).setImageCrop(SRC);
        NavController nav = AppDriver.nav(a);
        nav.navigate(R.id.action_fragmentHome_v2_to_fragmentPickImage);
        // Unlike openEditor, no image_uri bundle is passed and nothing idles before openNow.
        nav.navigate(R.id.action_fragmentPickImage_to_fragmentCropImage);
        nav.navigate(R.id.action_fragmentCropImage_to_tiltShiftBlur);
        AppDriver.openNow(a, "tiltShiftBlur");
        TabLayout modes = a.findViewById(R.id.tab_mode);
        // Both tab changes happen before the engine is built; the test only expects the editor to
        // remain open.
        modes.getTabAt(0).select();
        modes.getTabAt(2).select();
        AppDriver.idle();
        drain();
        assertEquals("tiltShiftBlur", AppDriver.destination(a));
    }

    @Test
    public void photorThreadWorksInTheBackgroundThenReportsOnTheMainThread() {
        Job ok = new Job(false), failing = new Job(true);
        PhotorThread.getInstance().runBackground(ok);
        // Both jobs are queued before drain's marker job, so drain returns after both have
        // reported.
        PhotorThread.getInstance().runBackground(failing);
        drain();
        assertEquals("background:worker completed:main ", ok.log.toString());
        // The exception thrown in the background becomes onCancel on the main thread, not
        // onCompleted.
        assertEquals("background:worker cancel:main ", failing.log.toString());
    }
}
