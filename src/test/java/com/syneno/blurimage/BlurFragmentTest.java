/*
 * Exercises BlurFragment on a 300×300 photo of alternating black and white 8 px columns. Each test
 * hosts the editor over the started app, drives it with clicks, synthetic touch strokes and back
 * presses, and judges the result by sampling the composed photo. reds scans 17 px of a row, which
 * spans both colours on sharp stripes, so assertSharp wants near black and near white while
 * assertBlurred wants only mid greys. The last test lays out and draws four custom views by hand
 * at 200×200.
 */
package com.syneno.blurimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.syneno.blurimage.activity.MainActivity;
import com.syneno.blurimage.common.AppConst;
import com.syneno.blurimage.customview.EraserView;
import com.syneno.blurimage.customview.NewImage;
import com.syneno.blurimage.customview.OneOneLinearLayout;
import com.syneno.blurimage.customview.OneOneRelativeLayout;
import com.syneno.blurimage.customview.SomeView;
import com.syneno.blurimage.fragment.BlurFragment;
import com.syneno.blurimage.java.PhotorSharePreUtils;
import com.syneno.blurimage.java.PhotorThread;
import com.syneno.blurimage.java.PhotorTool;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The second editor, hosted in MainActivity as README shows, on a test-made photo of 8 px stripes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurFragmentTest {
    private MainActivity activity;
    private BlurFragment fragment;

    private void host() {
        activity = AppDriver.start();
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Column x is black when x/8 is even: for x = 120, 120/8 = 15 is odd, so it is white, and
        // the 17 px window 112..128 also holds black columns 112..119 and 128.
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) b.setPixel(x, y, x / 8 % 2 == 0 ? Color.BLACK : Color.WHITE);
        fragment = new BlurFragment(b);
        // Added over the whole content area with a back stack entry, so a back press pops the
        // editor and leaves the navigation graph on home.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).addToBackStack(null).commit();
        AppDriver.idle();
    }

    private View v(int id) {
        return fragment.requireView().findViewById(id);
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here instead of silently doing nothing.
        assertTrue(v(id).performClick());
        AppDriver.idle();
    }

    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idle();
    }

    /** Taps the item of the edit bar's tool list named name. */
    private void tool(int name) {
        RecyclerView list = (RecyclerView) v(R.id.recycle_edit_blur);
        // Only items already laid out as children are searched; a tool scrolled out of view is
        // never tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(R.id.txt_edit)).getText().toString().equals(activity.getString(name))) item.performClick();
        }
        AppDriver.idle();
    }

    /** One finger: down on the first point, moves through the others, up on the last. */
    private static void touch(Consumer<MotionEvent> view, float... xy) {
        long t = SystemClock.uptimeMillis();
        // n counts whole x,y pairs, so a trailing odd value is ignored; with two points there is
        // no move, just down and up, and with one point only a down.
        for (int i = 0, n = xy.length / 2; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.accept(MotionEvent.obtain(t, t + i * 10, action, xy[2 * i], xy[2 * i + 1], 0));
        }
        AppDriver.idle();
    }

    private void touch(int id, float... xy) {
        touch(v(id)::dispatchTouchEvent, xy);
    }

    /** Least and most red over 17 px of a row of the photo: black and white on sharp stripes, grey where blurred. */
    private int[] reds(int x, int y) {
        // getPixel throws outside the bitmap, so x must stay between 8 and the width minus 9.
        Bitmap b = PhotorTool.getBitmap(v(R.id.layout_save_image));
        int[] mm = {255, 0};
        for (int i = x - 8; i <= x + 8; i++) {
            mm[0] = Math.min(mm[0], Color.red(b.getPixel(i, y)));
            mm[1] = Math.max(mm[1], Color.red(b.getPixel(i, y)));
        }
        return mm;
    }

    private void assertSharp(int x, int y) {
        int[] mm = reds(x, y);
        assertTrue("sharp at " + x + "," + y, mm[0] < 30 && mm[1] > 225);
    }

    private void assertBlurred(int x, int y) {
        int[] mm = reds(x, y);
        // Both bounds are needed: a window still holding one pure black or pure white pixel does
        // not count as blurred.
        assertTrue("blurred at " + x + "," + y, mm[0] > 40 && mm[1] < 215);
    }

    @Test
    public void pointModeStrokeBlursUnderItUndoRedoAndEraser() {
        host();
        click(R.id.layout_blur_mode);
        // A horizontal stroke along y = 100; the check at y = 260 shows the blur stays under the
        // stroke instead of covering the photo.
        touch(R.id.brush_view, 60, 100, 160, 100, 260, 100);
        assertBlurred(120, 100);
        assertSharp(120, 260);
        click(R.id.img_undo_blur);
        assertSharp(120, 100);
        click(R.id.img_redo_blur);
        assertBlurred(120, 100);
        // The eraser strokes the same line and brings back the sharp stripes under it.
        tool(R.string.eraser);
        touch(R.id.brush_view, 60, 100, 160, 100, 260, 100);
        assertSharp(120, 100);
    }

    @Test
    public void blurOutKeepsTheTracedSquareSharpAfterNext() {
        host();
        click(R.id.layout_blur_out_mode);
        // A closed square from 80 to 240 that ends where it began; its centre must stay sharp,
        // while a corner and the bottom edge, both outside it, are blurred.
        touch(R.id.blur_out_view, 80, 80, 240, 80, 240, 240, 80, 240, 80, 80);
        click(R.id.txt_next);
        assertSharp(160, 160);
        assertBlurred(30, 30);
        assertBlurred(160, 290);
    }

    @Test
    public void tiltShiftBlursTheCornerAndKeepsTheCentre() {
        host();
        click(R.id.layout_tilt_shift_mode);
        assertSharp(160, 160);
        // Tilt shift blurs the corner as soon as the mode opens, with no touch; txt_none then
        // takes the blur off.
        assertBlurred(20, 20);
        click(R.id.txt_none);
        assertSharp(20, 20);
    }

    @Test
    public void finalSaveLeavesAJpegInDcimBlurImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host();
        File folder = new File(AppConst.INSTANCE.getFOLDER_SAVE());
        assertTrue(folder.getPath().endsWith("DCIM/BlurImage"));
        // Made here so list() returns an array rather than null before the save.
        folder.mkdirs();
        int before = folder.list().length;
        click(R.id.btn_save_blur);
        File[] saved = folder.listFiles((d, name) -> name.endsWith(".jpg"));
        assertEquals(before + 1, saved.length);
        for (File f : saved) {
            try (FileInputStream in = new FileInputStream(f)) {
                // Java evaluates the left read first, so the first byte ends up in the high 8
                // bits.
                assertEquals(0xFFD8, in.read() << 8 | in.read()); // JPEG
            }
        }
    }

    @Test
    public void blurOutSaveStepRunsNextFirst() {
        host();
        click(R.id.layout_blur_out_mode);
        touch(R.id.blur_out_view, 80, 80, 240, 80, 240, 240, 80, 240, 80, 80);
        // In blur-out mode the first save press acts as Next: the next bar closes, the edit
        // toolbar returns and the outside is blurred; only a second press reaches the save
        // toolbar.
        click(R.id.btn_save_bitmap);
        assertFalse(v(R.id.layout_next).isShown());
        assertTrue(v(R.id.layout_toolbar_blur).isShown());
        assertBlurred(30, 30);
        click(R.id.btn_save_bitmap);
        assertTrue(v(R.id.layout_toolbar_save).isShown());
    }

    @Test
    public void mainBarUndoAndRedoWalkTheSavedSteps() {
        host();
        // Two separate edits, one stroke at y = 60 and one at y = 260, each committed by the save
        // button as one step of the main bar's history.
        for (int y : new int[]{60, 260}) {
            click(R.id.layout_blur_mode);
            touch(R.id.brush_view, 60, y, 160, y, 260, y);
            click(R.id.btn_save_bitmap);
        }
        assertBlurred(120, 260);
        // Undo removes the later step first: the y = 260 stroke goes while y = 60 stays blurred.
        click(R.id.img_undo_blur_main);
        assertSharp(120, 260);
        assertBlurred(120, 60);
        click(R.id.img_undo_blur_main);
        assertSharp(120, 60);
        click(R.id.img_redo_blur_main);
        assertBlurred(120, 60);
        assertSharp(120, 260);
        click(R.id.img_redo_blur_main);
        assertBlurred(120, 260);

        // a new edit after an undo drops what was undone
        click(R.id.img_undo_blur_main);
        click(R.id.layout_blur_mode);
        touch(R.id.brush_view, 60, 160, 160, 160, 260, 160);
        click(R.id.btn_save_bitmap);
        click(R.id.img_redo_blur_main);
        assertBlurred(120, 160);
        assertSharp(120, 260);
    }

    @Test
    public void blurOutRedoAfterANewOutlineAddsNothing() {
        host();
        click(R.id.layout_blur_out_mode);
        SomeView outline = (SomeView) v(R.id.blur_out_view);
        // An open three-point outline is undone, then a closed square is drawn; redo must leave
        // the square's points exactly as drawn instead of restoring the undone outline.
        touch(R.id.blur_out_view, 20, 20, 60, 20, 60, 60);
        click(R.id.img_undo_blur);
        touch(R.id.blur_out_view, 80, 80, 240, 80, 240, 240, 80, 240, 80, 80);
        // A copy, so a later change to outline.points cannot also change the expected value.
        List<Point> drawn = new ArrayList<>(outline.points);
        click(R.id.img_redo_blur);
        assertEquals(drawn, outline.points);
    }

    @Test
    public void blurOutNextBeforeItsBlurIsReadyDrawsTheBlurOnceReady() {
        host();
        CountDownLatch hold = new CountDownLatch(1);
        // Queues a PhotorThread task that waits on the latch; the assertions after Next expect the
        // blur to stay unfinished until countDown releases it.
        PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
            public void doingBackground() { try { hold.await(); } catch (InterruptedException e) { throw new AssertionError(e); } }
            public void onCompleted() { }
            public void onCancel() { }
        });
        click(R.id.layout_blur_out_mode);
        touch(R.id.blur_out_view, 80, 80, 240, 80, 240, 240, 80, 240, 80, 80);
        click(R.id.txt_next);
        // Next before the blur is ready leaves the photo sharp instead of failing; once the task
        // is released and the looper idled, the outside is drawn blurred.
        assertSharp(160, 160);
        hold.countDown();
        AppDriver.idle();
        assertBlurred(30, 30);
    }

    @Test
    public void backClosesTheTutorialThenTheEditBarThenTheEditor() {
        host();
        click(R.id.layout_blur_out_mode);
        assertTrue(v(R.id.layout_tuto_blur_out).isShown());
        // Each back press closes one layer: first the tutorial, then the edit bar back to the save
        // toolbar, and last the editor, leaving home as the destination.
        back();
        assertFalse(v(R.id.layout_tuto_blur_out).isShown());
        assertTrue(v(R.id.layout_toolbar_blur).isShown());
        back();
        assertTrue(v(R.id.layout_toolbar_save).isShown());
        back();
        assertFalse(fragment.isAdded());
        assertEquals("fragmentHome_v2", AppDriver.destination(activity));
    }

    @Test
    public void aTapOnThePhotoStaysInTheEditor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host();
        // home's Quick Blur button lies under the photo
        View under = AppDriver.current(activity).requireView().findViewById(R.id.quick_blur);
        Rect photo = new Rect(), button = new Rect();
        v(R.id.img_main_blur).getGlobalVisibleRect(photo);
        under.getGlobalVisibleRect(button);
        assertTrue(photo.contains(button.centerX(), button.centerY()));
        // Down and up at the button's centre, sent through the decor view so the tap reaches
        // whichever view is on top; leaving home would mean the touch fell through to the button.
        touch(activity.getWindow().getDecorView()::dispatchTouchEvent, button.centerX(), button.centerY(), button.centerX(), button.centerY());
        assertEquals("fragmentHome_v2", AppDriver.destination(activity));
    }

    @Test
    public void theBlurOutTutorialShowsOnceInEachOfTheFirstTwoEditors() {
        for (int run = 1; run <= 3; run++) {
            // host starts the app again on each run but the preferences stay, so KEY_TUTO counts
            // editor openings up to 2, and the tutorial shows in runs 1 and 2 only.
            host();
            click(R.id.layout_blur_out_mode);
            assertEquals(run <= 2, v(R.id.layout_tuto_blur_out).isShown());
            assertEquals(Math.min(run, 2), PhotorSharePreUtils.getInt(AppConst.KEY_TUTO, 0));
            // Dismiss the tutorial and cancel the edit; reopening blur-out in the same editor must
            // not show it again.
            click(R.id.layout_tuto_blur_out);
            click(R.id.btn_cancel_edit);
            click(R.id.layout_blur_out_mode);
            assertFalse(v(R.id.layout_tuto_blur_out).isShown());
        }
    }

    @Test
    public void theFourControls() {
        MainActivity a = AppDriver.start();
        // Both square layouts take their height from the exact 200 px width, even with up to 500
        // px of height offered.
        for (ViewGroup square : new ViewGroup[]{new OneOneLinearLayout(a), new OneOneRelativeLayout(a)}) {
            square.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
            assertEquals(200, square.getMeasuredHeight());
        }

        Bitmap halves = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        // Left half red, right half blue, so (25, 15) is red when the image is drawn plainly.
        for (int x = 100; x < 200; x++) for (int y = 0; y < 200; y++) halves.setPixel(x, y, Color.BLUE);
        NewImage image = new NewImage(a);
        image.setBitmap(halves);
        assertEquals(halves, image.getBitmap());
        layOut(image);
        assertEquals(Color.RED, draw(image).getPixel(25, 15));
        // GlassImageView: while a finger is down, the lens at the top left shows the touched spot (blue).
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 170, 100, 0));
        draw(image);
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 170, 100, 0));
        assertEquals(Color.BLUE, draw(image).getPixel(25, 15));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 170, 100, 0));
        assertEquals(Color.RED, draw(image).getPixel(25, 15));

        EraserView eraser = new EraserView(a);
        eraser.setBitmap(null);
        eraser.setBackgroundColor(Color.RED);
        layOut(eraser);
        // Down at (20, 60), a move to (180, 60), and up there; outside eraser mode the stroke
        // leaves the red background as it was.
        touch(eraser::handlerOnTouch, 20, 60, 180, 60, 180, 60);
        assertEquals(Color.RED, draw(eraser).getPixel(100, 60));
        eraser.isModeEraser(true);
        touch(eraser::handlerOnTouch, 20, 60, 180, 60, 180, 60);
        // In eraser mode the same stroke clears pixels along y = 60 to transparent, while y = 190,
        // away from it, stays red.
        assertEquals(Color.TRANSPARENT, draw(eraser).getPixel(100, 60));
        assertEquals(Color.RED, draw(eraser).getPixel(100, 190));
    }

    private static void layOut(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 200, 200);
    }

    private static Bitmap draw(View view) {
        // Needs a laid-out view: a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }
}
