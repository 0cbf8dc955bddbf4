/*
 * Follows the photo path from home's Quick Blur: the storage permission request, the picker grid
 * and its folder spinner, the crop screen's frame ratios, and the handover of the cropped bitmap
 * to the editor through MyViewModel. Before each test two plain PNGs are written into the public
 * DCIM folder, a blue 50×40 in Camera and a red one in Other, so grid paths, folder names and crop
 * sizes are known. Worker threads answer asynchronously, so waitUntil runs the main looper and
 * sleeps until a condition holds.
 */
package com.syneno.blurimage;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.MyViewModel;
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.adapter.AdapterPickImage;
import com.syneno.blurimage.activity.MainActivity;
import com.theartofdev.edmodo.cropper.CropImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Home's blur button → storage permission → pick a photo by folder → crop to a frame → the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickAndCropTest {
    /**
     * Written by photos before each test and compared against the grid's path list.
     */
    private File camera, other;
    private MainActivity activity;

    @Before
    public void photos() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        camera = write(new File(dcim, "Camera/a.png"), Color.BLUE);
        other = write(new File(dcim, "Other/b.png"), Color.RED);
    }

    private static File write(File file, int colour) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void quickBlurPicksAFolderPhotoCropsItSquareAndOpensTheEditor() {
        RecyclerView grid = openPicker();
        // Both photos, with Camera's first.
        assertEquals(List.of(camera.getPath(), other.getPath()), paths(grid));

        choose("Other");
        waitUntil(() -> paths(grid).equals(List.of(other.getPath())));
        tap(grid, 0);
        assertEquals("fragmentCropImage", AppDriver.destination(activity));
        CropImageView crop = activity.findViewById(R.id.crop_view_v2);
        // The crop view has decoded the photo once its centre pixel is Other's red.
        waitUntil(() -> centre(crop) == Color.RED);

        tap(activity.findViewById(R.id.rcv_frame_v2), 1); // 1:1
        activity.findViewById(R.id.ic_done).performClick();
        waitUntil(() -> "fragmentBlur".equals(AppDriver.destination(activity)));
        MyViewModel model = new ViewModelProvider(activity).get(MyViewModel.class);
        Bitmap cropped = model.getImageCrop().getValue();
        // The largest 1:1 crop of a 50×40 photo is 40×40.
        assertEquals(40, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
        // The feature records which home button started the flow, here Quick Blur.
        assertEquals(R.id.quick_blur, (int) model.getFeature().getValue());
    }

    @Test
    public void deniedPermissionStaysOnHome() {
        activity = AppDriver.start();
        // No permission is granted this time, so the tap asks for write access.
        activity.findViewById(R.id.quick_blur).performClick();
        AppDriver.idle();
        // The stand-in asked the system through the fragment; the user says no.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(WRITE_EXTERNAL_STORAGE), List.of(request.requestedPermissions));
        // The answer is fed to the activity by hand as a denial carrying the request's own code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AppDriver.idle();
        assertEquals("fragmentHome_v2", AppDriver.destination(activity));
        assertNull(new ViewModelProvider(activity).get(MyViewModel.class).getFeature().getValue());
    }

    @Test
    public void allEntryRestoresEveryPhoto() {
        RecyclerView grid = openPicker();
        choose("Camera");
        waitUntil(() -> paths(grid).equals(List.of(camera.getPath())));
        // The all-photos entry, found by its string resource, brings the filtered grid back to
        // both photos.
        choose(activity.getString(R.string.all_your_photo));
        waitUntil(() -> paths(grid).size() == 2);
        assertEquals(List.of(camera.getPath(), other.getPath()), paths(grid));
    }

    @Test
    public void eachFrameCropsToItsRatioAndCustomFreesIt() {
        tap(openPicker(), 1);
        CropImageView crop = activity.findViewById(R.id.crop_view_v2);
        waitUntil(() -> centre(crop) == Color.RED);
        Bitmap[] result = new Bitmap[1];
        // Read the crop here instead of letting done move on to the editor.
        crop.setOnCropImageCompleteListener((view, r) -> result[0] = r.getBitmap());
        // Indexed by frame position; index 0, free, is checked against the whole photo's 50/40
        // instead. The 0.03 margin absorbs whole-pixel sizes: a 3:2 crop of 50×40 can come out
        // 50×33, a ratio of 1.515.
        float[] ratios = {0, 1f, 3f / 2, 9f / 16, 16f / 9};
        // Free comes last, so it shows that choosing it after a fixed ratio releases the ratio
        // again.
        for (int frame : new int[] {1, 2, 3, 4, 0}) {
            tap(activity.findViewById(R.id.rcv_frame_v2), frame);
            // Reset before each request so the wait below sees only the new crop.
            result[0] = null;
            crop.getCroppedImageAsync();
            waitUntil(() -> result[0] != null);
            float ratio = (float) result[0].getWidth() / result[0].getHeight();
            if (frame == 0) assertEquals(50f / 40, ratio, 0f); // free: the whole photo
            else assertEquals("frame " + frame, ratios[frame], ratio, 0.03f);
        }
    }

    @Test
    public void cancelGoesBackFromCropToPickerThenHome() {
        tap(openPicker(), 0);
        assertEquals("fragmentCropImage", AppDriver.destination(activity));
        activity.findViewById(R.id.tv_cancel).performClick();
        AppDriver.idle();
        assertEquals("fragmentPickImage", AppDriver.destination(activity));
        // The picker's view is made again: each photo and folder once, not twice.
        waitUntil(() -> paths(activity.findViewById(R.id.rcv_choose_image)).size() == 2);
        // Three spinner entries: all photos plus the Camera and Other folders.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinner)).getCount());
        activity.findViewById(R.id.tv_cancel_pick).performClick();
        AppDriver.idle();
        assertEquals("fragmentHome_v2", AppDriver.destination(activity));
    }

    @Test
    public void doneOnAPhotoThatCannotBeDecodedStaysOnCropAndAGoodOneStillReachesTheEditor() throws Exception {
        // A text file with a .jpg name in the Camera folder: the picker lists it as a third photo,
        // but it cannot be decoded.
        File bad = new File(camera.getParentFile(), "zz.jpg");
        Files.writeString(bad.toPath(), "no picture here");
        RecyclerView grid = openPicker(3);
        // Looked up by path, since its grid position depends on the picker's order.
        tap(grid, paths(grid).indexOf(bad.getPath()));
        assertEquals("fragmentCropImage", AppDriver.destination(activity));
        AppDriver.idle(); // the decoders give up
        activity.findViewById(R.id.ic_done).performClick();
        AppDriver.idle();
        // Done on an undecoded photo does not move on to the editor.
        assertEquals("fragmentCropImage", AppDriver.destination(activity));
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idle();
        assertEquals("fragmentPickImage", AppDriver.destination(activity));

        RecyclerView again = activity.findViewById(R.id.rcv_choose_image);
        // The picker is rebuilt after back, so its grid is read again and waited on.
        waitUntil(() -> paths(again).size() == 3);
        tap(again, paths(again).indexOf(other.getPath()));
        CropImageView crop = activity.findViewById(R.id.crop_view_v2);
        waitUntil(() -> centre(crop) == Color.RED);
        activity.findViewById(R.id.ic_done).performClick();
        waitUntil(() -> "fragmentBlur".equals(AppDriver.destination(activity)));
    }

    @Test
    public void leavingThePickerOrTheCropBeforeItsPhotosAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        activity = AppDriver.start();
        activity.findViewById(R.id.quick_blur).performClick();
        // openNow makes the picker's screen before its media query answers, and the cancel leaves
        // it at once, so the late answer meets a screen already gone.
        AppDriver.openNow(activity, "fragmentPickImage");
        activity.findViewById(R.id.tv_cancel_pick).performClick();
        AppDriver.openNow(activity, "fragmentHome_v2");
        AppDriver.idle(); // the media loader answers a screen that is gone
        assertEquals("fragmentHome_v2", AppDriver.destination(activity));

        activity.findViewById(R.id.quick_blur).performClick();
        AppDriver.idle();
        RecyclerView grid = activity.findViewById(R.id.rcv_choose_image);
        waitUntil(() -> paths(grid).size() == 2);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The same for the crop screen: its decoder is still working when cancel returns to the
        // picker.
        AppDriver.openNow(activity, "fragmentCropImage");
        activity.findViewById(R.id.tv_cancel).performClick();
        AppDriver.openNow(activity, "fragmentPickImage");
        AppDriver.idle(); // the decoder answers a crop screen that is gone
        assertEquals("fragmentPickImage", AppDriver.destination(activity));
    }

    private RecyclerView openPicker() {
        return openPicker(2);
    }

    /** Start → home → quick blur with storage granted → the picker's grid with all the photos. */
    private RecyclerView openPicker(int photos) {
        // Granted before start so the quick_blur tap goes straight to the picker instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        activity = AppDriver.start();
        activity.findViewById(R.id.quick_blur).performClick();
        AppDriver.idle();
        assertEquals("fragmentPickImage", AppDriver.destination(activity));
        RecyclerView grid = activity.findViewById(R.id.rcv_choose_image);
        waitUntil(() -> paths(grid).size() == photos);
        AppDriver.idle(); // past the spinner's one-second guard
        return grid;
    }

    private void choose(String entry) {
        Spinner spinner = activity.findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches on the item's toString; with no match nothing is selected, and the caller's
            // wait then fails.
            if (entry.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
        }
        AppDriver.idle();
    }

    private static List<String> paths(RecyclerView grid) {
        AdapterPickImage adapter = (AdapterPickImage) grid.getAdapter();
        // Before the grid has an adapter, the list reads as empty.
        return adapter == null ? List.of() : adapter.getList();
    }

    private static void tap(RecyclerView list, int position) {
        // Scroll first: findViewHolderForAdapterPosition finds only bound rows and gives null for
        // the others.
        list.scrollToPosition(position);
        AppDriver.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.idle();
    }

    private static int centre(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // The centre pixel as drawn on screen, not read from the source photo.
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Lets worker threads (media loader, decoder, crop) post back until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) {
        // At most 200 rounds of 50 ms on the looper clock plus 20 ms of real sleep, about 4 s of
        // real waiting, after which the final assert fails if the condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(condition.getAsBoolean());
    }
}
