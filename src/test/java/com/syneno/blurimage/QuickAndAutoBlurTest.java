/*
 * Blur-editor tests reach the blur screen through the real navigation graph and crop's own
 * hand-off, using a 100×100 black photo with a white 40×40 square. Each test then drives the
 * screen with clicks, bottom-navigation choices, list taps and synthetic touches. It checks the
 * outcome by drawing the editor's root view to a bitmap and sampling the colour at chosen photo
 * pixels. Points 3 px inside and outside the square's left edge (x 33 and 27 on row 50) show
 * whether the edge is blurred or sharp. Every action is followed by AppDriver.idle so queued work
 * and navigation finish before the next read.
 */
package com.syneno.blurimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyViewModel;
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment.FragmentBlur;
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.fragment.FragmentCropImage;
import com.syneno.blurimage.activity.MainActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Auto and quick blur (fragmentBlur), opened from crop's hand-off with a white square on black. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickAndAutoBlurTest {
    /**
     * Set by open and used by every helper; each test calls open first.
     */
    private MainActivity activity;
    private FragmentBlur blur;
    private final Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

    /** Home -> pick -> crop through the graph, then crop's own hand-off with the feature home set. */
    private void open(int feature) {
        photo.eraseColor(Color.BLACK);
        // The square covers x and y from 30 to 69, so x 33 lies three pixels inside and x 27 three
        // pixels outside its left edge.
        for (int y = 30; y < 70; y++) for (int x = 30; x < 70; x++) photo.setPixel(x, y, Color.WHITE);
        activity = AppDriver.start();
        NavController nav = AppDriver.nav(activity);
        // The feature must be stored before crop hands off, since it decides whether blur opens in
        // quick or auto mode.
        ViewModelProviders.of(activity).get(MyViewModel.class).setFeature(feature);
        nav.navigate(R.id.action_fragmentHome_v2_to_fragmentPickImage);
        AppDriver.idle();
        nav.navigate(R.id.action_fragmentPickImage_to_fragmentCropImage);
        AppDriver.idle();
        ((FragmentCropImage) AppDriver.current(activity)).changeFragment(photo);
        // Quick blur gives Glide 200 ms of the looper's clock to load the photo before it takes its
        // snapshots; AppDriver.idle runs that clock faster than the wall's, so start at half speed.
        for (int ms = 0; ms < 300; ms += 10) {
            // Thirty rounds move the looper clock 300 ms in total while the sleeps let at least
            // 600 ms of wall time pass, giving Glide's own threads time to deliver.
            shadowOf(Looper.getMainLooper()).idle();
            // Advances the main looper's clock by 10 ms and runs whatever falls due.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        AppDriver.idle();
        // The hand-off must have landed on the blur editor before the fragment is cast.
        assertEquals("fragmentBlur", AppDriver.destination(activity));
        blur = (FragmentBlur) AppDriver.current(activity);
    }

    private View view(int id) {
        return blur.requireView().findViewById(id);
    }

    /** The colour the screen shows at the photo's pixel (x, y), mv included. */
    private int shown(float x, float y) {
        View root = view(R.id.myRootView);
        // The whole root is drawn, so overlays such as mv appear on top of the photo in the
        // sample.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        float[] p = toView(x, y);
        return screen.getPixel((int) p[0], (int) p[1]);
    }

    private float[] toView(float x, float y) {
        ImageView iv = (ImageView) view(R.id.image_original);
        Drawable d = iv.getDrawable();
        // Uses the pixel's centre and scales it from photo size to the drawable's intrinsic size;
        // for a 100-pixel-wide drawable x 33 becomes 33.5. The image matrix then maps it to view
        // coordinates.
        float[] p = {(x + .5f) * d.getIntrinsicWidth() / photo.getWidth(), (y + .5f) * d.getIntrinsicHeight() / photo.getHeight()};
        iv.getImageMatrix().mapPoints(p);
        return p;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and event time are the same moment, and meta state 0 means no modifier keys.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private void click(int id) {
        view(id).performClick();
        AppDriver.idle();
    }

    private void tool(int item) {
        ((BottomNavigationView) view(R.id.bottom_nav)).setSelectedItemId(item);
        AppDriver.idle();
    }

    private void tapItem(int list, int position) {
        ((RecyclerView) view(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.idle();
    }

    @Test
    public void quickBlurWipesUndoesRedoesAndSaves() {
        open(R.id.quick_blur);
        int edge = Color.red(shown(33, 50));
        // A sharp white pixel would read 255; below 230 shows black has been blurred into it.
        assertTrue("blurred inside the edge: " + edge, edge < 230);

        View mv = view(R.id.mv);
        // The stroke crosses the whole square along row 50, from photo x 10 to x 90.
        float[] a = toView(10, 50), b = toView(90, 50);
        touch(mv, MotionEvent.ACTION_DOWN, a[0], a[1]);
        // Ten moves split the stroke evenly; move 5 lands halfway, at a + (b - a) * 5 / 10.
        for (int i = 1; i <= 10; i++) touch(mv, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 10, a[1]);
        touch(mv, MotionEvent.ACTION_UP, b[0], b[1]);
        AppDriver.idle();
        // Wiping uncovers the sharp photo, so the inside point is near white and the outside point
        // near black.
        assertTrue(Color.red(shown(33, 50)) > 240);
        assertTrue(Color.red(shown(27, 50)) < 15);

        click(R.id.ic_undo_blur);
        // Undo brings the blurred edge back and redo removes it again, checked at the same pixel.
        assertTrue(Color.red(shown(33, 50)) < 230);
        click(R.id.ic_redo_blur);
        assertTrue(Color.red(shown(33, 50)) > 240);

        click(R.id.tv_done);
        // Done stores the edited image in the shared view model and moves on to save and share.
        assertEquals("saveAndShareFragment2", AppDriver.destination(activity));
        assertNotNull(ViewModelProviders.of(activity).get(MyViewModel.class).getImageResult().getValue());
        // the editor's observers went with its view
        assertFalse(ViewModelProviders.of(activity).get(MyViewModel.class).getImageCrop().hasObservers());
    }

    @Test
    public void autoBlurKeepsTheSubjectSharpAndBlursTheBackground() {
        open(R.id.auto_blur);
        // The feature label shows the auto-blur string, which confirms the feature set in open
        // reached the editor.
        assertEquals(activity.getString(R.string.auto_blur), ((TextView) view(R.id.tv_feature)).getText().toString());
        // In auto mode the subject stays sharp while the background just outside it picks up light
        // from the blur.
        assertTrue(Color.red(shown(33, 50)) > 240);
        int background = Color.red(shown(27, 50));
        assertTrue("background blurred: " + background, background > 30);
        // The corner is far from the white square, so even blurred it stays near black.
        assertTrue(Color.red(shown(5, 5)) < 15);
    }

    @Test
    public void aColourTintsTheBlurUntilNoneAndOpacityZeroShowsTheSharpPhoto() {
        open(R.id.quick_blur);
        // The corner's colour before any tint is the reference for both the tint and its removal.
        int plain = shown(5, 5);
        tool(R.id.ic_color);
        tapItem(R.id.rcv_color_blur, 0); // #1378b6 at 20 %
        int tinted = shown(5, 5);
        // The tint must raise blue by more than 20 over the plain pixel and leave blue above red.
        assertTrue("tinted: " + Integer.toHexString(tinted), Color.blue(tinted) > Color.blue(plain) + 20 && Color.blue(tinted) > Color.red(tinted));
        click(R.id.img_none);
        // Choosing none restores the exact untinted pixel, not just a near one.
        assertEquals(plain, shown(5, 5));

        tool(R.id.ic_opacity);
        View bar = view(R.id.sb_blur);
        // A press and release at x 0 moves the seek bar to its start, which is opacity zero.
        touch(bar, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f);
        AppDriver.idle();
        // At opacity zero the blur layer no longer shows, so the sharp edge appears again.
        assertTrue(Color.red(shown(33, 50)) > 240);
        assertTrue(Color.red(shown(27, 50)) < 15);
    }

    @Test
    public void gpuStyleFailsQuietlyThenOpacityAndColourWarn() {
        open(R.id.quick_blur);
        int before = shown(33, 50);
        tool(R.id.ic_blur_style);
        // Choosing the style tool opens the style panel.
        assertTrue(view(R.id.layout_style_blur).isShown());
        AppDriver.idle();
        tapItem(R.id.rcv_style_blur, 1); // mosaic: no OpenGL ES here
        AppDriver.idle();
        assertEquals(before, shown(33, 50)); // mv keeps its picture
        // The failure is quiet: no error dialog was shown.
        assertNull(ShadowDialog.getLatestDialog());
        click(R.id.tv_done); // closes the style panel
        assertFalse(view(R.id.layout_style_blur).isShown());

        // With a non-normal style chosen, both opacity and colour must warn instead of opening.
        for (int item : new int[] {R.id.ic_opacity, R.id.ic_color}) {
            tool(item);
            Dialog warning = ShadowDialog.getLatestDialog();
            assertTrue(warning.isShowing());
            assertEquals("This feature available only normal style",
                    ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
            // The bottom bar does not move its selection to the refused tool.
            assertNotEquals(item, ((BottomNavigationView) view(R.id.bottom_nav)).getSelectedItemId());
            ((AlertDialog) warning).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The positive button only closes the warning.
            AppDriver.idle();
            assertFalse(warning.isShowing());
        }
    }

    @Test
    public void backAsksToLeaveNoStaysYesReturnsToCrop() {
        open(R.id.auto_blur);
        click(R.id.tv_cancel_out);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_editor), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative answer closes the question and keeps the editor open.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertFalse(ask.isShowing());
        assertEquals("fragmentBlur", AppDriver.destination(activity));

        // The system back goes through the same question; the positive answer returns to crop.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idle();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("fragmentCropImage", AppDriver.destination(activity));
    }
}
