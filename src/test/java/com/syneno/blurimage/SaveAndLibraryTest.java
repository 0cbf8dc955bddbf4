/*
 * Save-and-share, the saved-images library, the single-image preview, the Room image store,
 * ViewToBitmap and LoadPhoto are tested against Robolectric's per-test external storage. setUp
 * points the app's save folder into that storage, grants the storage permissions and turns off
 * both rating flags before each test. Most tests navigate home, pick, crop and shape blur to reach
 * save with a chosen result bitmap, then follow toasts, the navigation destination and the files
 * on disk. Two custom shadows stand in for the media scanner callback and the wallpaper manager. A
 * regular file called blocker, standing where a folder must be created, is how the tests make
 * saving fail.
 */
package com.syneno.blurimage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other.*;
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.model.*;
import com.syneno.blurimage.activity.MainActivity;
import com.syneno.blurimage.common.AppConst;
import com.syneno.blurimage.java.ViewToBitmap;
import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Save and share, the saved-images library, the preview and the image store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File saved;

    /** As Android 10+ does, the scan calls its client back on a worker (Robolectric's shadow never calls back). */
    @Implements(MediaScannerConnection.class)
    public static class ScanOnWorker {
        /**
         * Keeps any throwable the scan client throws on the worker thread so a test can assert
         * afterwards that none was thrown.
         */
        static Throwable failed;
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener client) {
            // Only the first path is reported, with a null Uri, and only when a client was passed.
            new Thread(() -> { if (client != null) try { client.onScanCompleted(paths[0], null); } catch (Throwable t) { failed = t; } }).start();
        }
    }

    /** Robolectric 4.18.1's ShadowWallpaperManager cannot load under SDK 35 (a method of it names the
     *  SDK 36 class WallpaperDescription); this one keeps the bitmap. */
    @Implements(WallpaperManager.class)
    public static class KeepWallpaper {
        /**
         * Holds the last bitmap passed to setBitmap so a test can read its size.
         */
        static Bitmap bitmap;
        @Implementation
        protected void setBitmap(Bitmap b) { bitmap = b; }
    }

    @Before
    public void setUp() {
        // Grants the storage permissions so the screens go straight to storage without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, DCIM lies in external storage (Robolectric keeps them apart); AppConst is
        // read once per JVM while each test has its own storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Reset before every test, since the save folder is static state and each test has fresh
        // storage.
        AppConst.INSTANCE.setFOLDER_SAVE(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/BlurImage/");
        // Both rating flags start false so no rating dialog opens unasked; the rating test relies
        // on the save to set one of them.
        AppConst.INSTANCE.setShowRate(false);
        AppConst.INSTANCE.setShowRateNew(false);
        // The folder every test checks for saved files; it exists only after something is saved.
        saved = new File(AppConst.INSTANCE.getFOLDER_SAVE());
    }

    /** Home -> pick -> crop -> shape editor, whose done stores the result and opens save. */
    private MainActivity atSave(Bitmap result) {
        MainActivity activity = AppDriver.start();
        NavController nav = AppDriver.nav(activity);
        for (int action : new int[]{R.id.action_fragmentHome_v2_to_fragmentPickImage,
                R.id.action_fragmentPickImage_to_fragmentCropImage, R.id.action_fragmentCropImage_to_fragmentShapeBlur}) {
            // Each step must settle before the next action, since an action is only valid from the
            // destination the last one reached.
            nav.navigate(action);
            AppDriver.idle();
        }
        // A null result leaves the view model's image unset, which is the case the no-bitmap test
        // covers.
        if (result != null) ViewModelProviders.of(activity).get(MyViewModel.class).setImageResult(result);
        nav.navigate(R.id.action_fragmentShapeBlur_to_saveAndShareFragment2);
        AppDriver.idle();
        assertEquals("saveAndShareFragment2", AppDriver.destination(activity));
        return activity;
    }

    private static Bitmap picture(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /** An image saved by an earlier run of the app. */
    private void savedBefore() throws Exception {
        saved.mkdirs();
        // Written straight to the save folder, as if an earlier session had saved it: a 40×30 JPEG
        // named IMG_1.jpg.
        try (FileOutputStream out = new FileOutputStream(new File(saved, "IMG_1.jpg"))) {
            picture(40, 30).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Bitmap decode(File f) throws Exception {
        byte[] bytes = Files.readAllBytes(f.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static <T extends View> T view(MainActivity activity, int id) {
        // The return type is inferred from the caller, so a wrong id or type fails with a
        // ClassCastException at the caller.
        return AppDriver.current(activity).requireView().findViewById(id);
    }

    private static void click(MainActivity activity, int id) {
        view(activity, id).performClick();
        AppDriver.idle();
    }

    private static void openFirstImage(MainActivity activity) {
        RecyclerView grid = view(activity, R.id.rcv_app_image);
        // Position 0 is the first image in the grid; the tests that use this helper have exactly
        // one saved image.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle();
        assertEquals("setImageFragment", AppDriver.destination(activity));
    }

    private Bitmap sharedBitmap() throws Exception {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared file's Uri rides as EXTRA_STREAM on the intent wrapped inside the chooser.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Checks that the Uri comes from the app's own file provider, whose authority is the
        // application ID plus ".provider".
        assertEquals("content://" + BuildConfig.APPLICATION_ID + ".provider", uri.getScheme() + "://" + uri.getAuthority());
        // The last path segment is the file's name at the top of external storage, which is where
        // each share writes its file.
        return decode(new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment()));
    }

    @Test
    @Config(shadows = ScanOnWorker.class)
    public void saveLibraryPreviewDeleteToEmptyLibrary() throws Exception {
        MainActivity activity = atSave(picture(60, 40));
        click(activity, R.id.button_save);
        // Saving shows its toast and then moves on to the library.
        assertEquals("save success", ShadowToast.getTextOfLatestToast());
        assertEquals("imageLibFragment2", AppDriver.destination(activity));
        File[] files = saved.listFiles();
        assertEquals(1, files.length);
        // A JPEG file starts with bytes FF D8, so the second byte identifies the format.
        assertEquals((byte) 0xD8, Files.readAllBytes(files[0].toPath())[1]); // JPEG
        // Width 60 shows the stored result itself was saved, at full size.
        assertEquals(60, decode(files[0]).getWidth());

        openFirstImage(activity);
        // The preview receives the file's full path as its "image_url" argument.
        assertEquals(files[0].getPath(), AppDriver.current(activity).requireArguments().getString("image_url"));
        click(activity, R.id.button_delete_set);
        assertEquals("Image deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(files[0].exists());
        // No scan callback threw on its worker thread during the save or the delete.
        assertNull(ScanOnWorker.failed);
        assertEquals("imageLibFragment2", AppDriver.destination(activity));
        // With its only image deleted, the library shows its empty state.
        assertTrue(view(activity, R.id.cs_empty).isShown());
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idle();
        assertEquals("fragmentHome_v2", AppDriver.destination(activity));
    }

    @Test
    public void shareFromSaveAndFromPreview() throws Exception {
        MainActivity activity = atSave(picture(60, 40));
        click(activity, R.id.button_share);
        // The share from save sends the 60×40 result; after saving, the share from the preview
        // sends the same picture, height 40.
        assertEquals(60, sharedBitmap().getWidth());
        click(activity, R.id.button_save);
        openFirstImage(activity);
        click(activity, R.id.button_share_at_set);
        assertEquals(40, sharedBitmap().getHeight());
    }

    @Test
    @Config(shadows = KeepWallpaper.class)
    public void previewFromHomeSetsWallpaperAndCloses() throws Exception {
        savedBefore();
        MainActivity activity = AppDriver.start();
        // Home's saved-images icon opens the library from home, which has its own destination,
        // imageLibFragment.
        click(activity, R.id.ic_save_at_home);
        assertEquals("imageLibFragment", AppDriver.destination(activity));
        openFirstImage(activity);
        click(activity, R.id.button_set_bg);
        assertEquals("Set to wallpaper", ShadowToast.getTextOfLatestToast());
        // The wallpaper is the 40×30 image written by savedBefore.
        assertEquals(40, KeepWallpaper.bitmap.getWidth());
        // deleting a path that is already gone does nothing
        new File(saved, "IMG_1.jpg").delete();
        // The toast is still the wallpaper one and the preview stays open, so no delete message
        // was shown and no navigation happened.
        click(activity, R.id.button_delete_set);
        assertEquals("Set to wallpaper", ShadowToast.getTextOfLatestToast());
        assertEquals("setImageFragment", AppDriver.destination(activity));
        click(activity, R.id.ic_close_preview);
        assertEquals("imageLibFragment", AppDriver.destination(activity));
    }

    @Test
    public void aFailedSaveSaysSoAndStaysAndAnUnwritableShareSendsNothing() throws Exception {
        MainActivity activity = atSave(picture(60, 40));
        // A regular file named blocker stands where the save folder's parent must be, so the
        // folder cannot be created and saving fails.
        File blocker = new File(app.getFilesDir(), "blocker");
        blocker.createNewFile();
        AppConst.INSTANCE.setFOLDER_SAVE(blocker + "/BlurImage/");
        click(activity, R.id.button_save);
        assertEquals("save failed", ShadowToast.getTextOfLatestToast());
        // A failed save keeps the user on the save screen.
        assertEquals("saveAndShareFragment2", AppDriver.destination(activity));

        // a folder stands where each share writes its file
        new File(Environment.getExternalStorageDirectory(), "img.png").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "img.jpeg").mkdirs();
        click(activity, R.id.button_share);
        // With a folder at the share file's path, writing fails and no chooser is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The save folder is restored so the save succeeds and the preview can open, whose share
        // then meets the same blocking folder.
        AppConst.INSTANCE.setFOLDER_SAVE(saved + "/");
        click(activity, R.id.button_save);
        openFirstImage(activity);
        click(activity, R.id.button_share_at_set);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(shadows = KeepWallpaper.class)
    public void leavingTheLibraryEarlyAndTappingThePreviewBeforeItsPhotoIsDecoded() throws Exception {
        savedBefore();
        List<Throwable> crashes = new ArrayList<>(); // what would end the app on a device
        // Errors RxJava cannot deliver go into the list instead of the default handler.
        RxJavaPlugins.setErrorHandler(crashes::add);
        MainActivity activity = AppDriver.start();
        view(activity, R.id.ic_save_at_home).performClick();
        AppDriver.openNow(activity, "imageLibFragment");
        // Back is pressed before the library's photos have been delivered.
        view(activity, R.id.image_back_from_lib).performClick();
        AppDriver.openNow(activity, "fragmentHome_v2");
        // Running the queue now delivers the photos to a library screen that has already gone.
        AppDriver.idle(); // the library's photos answer a screen that is gone
        // Resets the handler so later tests get RxJava's default error handling.
        RxJavaPlugins.reset();
        assertEquals(List.of(), crashes);
        assertEquals("fragmentHome_v2", AppDriver.destination(activity));

        click(activity, R.id.ic_save_at_home);
        ((RecyclerView) view(activity, R.id.rcv_app_image)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.openNow(activity, "setImageFragment");
        // Share and wallpaper are tapped before the preview's photo has been decoded.
        view(activity, R.id.button_share_at_set).performClick();
        view(activity, R.id.button_set_bg).performClick();
        // Both taps did nothing: no chooser was started and no toast was shown.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void storeSavesListsGetsAndDeletes() {
        MainActivity activity = AppDriver.start();
        // Two byte arrays of different lengths go through ToolsImage into the store as two rows.
        new ToolsImage().save(activity, new byte[]{1});
        new ToolsImage().save(activity, new byte[]{2, 2});
        RoomWithRxJavaViewModel store = ViewModelProviders.of(activity).get(RoomWithRxJavaViewModel.class);
        List<ImgUser> rows = new ArrayList<>();
        // Rows are written asynchronously, so the list is polled up to 50 times, idling between
        // tries, until both rows appear.
        for (int i = 0; i < 50 && rows.size() < 2; i++, AppDriver.idle()) rows = store.getList().blockingFirst();
        assertEquals(2, rows.size());
        // The second row's ID is used both to read the row back and to delete it.
        int id = rows.get(1).getId();
        assertArrayEquals(rows.get(1).getImgData(), store.getImg(id).blockingGet().getImgData());
        // The delete runs on an io thread, and blockingAwait returns only after it has finished.
        Completable.fromAction(() -> store.delImg(id)).subscribeOn(Schedulers.io()).blockingAwait();
        assertEquals(1, store.getList().blockingFirst().size());
        // Reading the deleted ID gives null.
        assertNull(store.getImg(id).blockingGet());
    }

    @Test
    public void withoutDecodedBitmapSaveAndShareDoNothing_EditAndHomeLeave() {
        // Save is reached without a result image.
        MainActivity activity = atSave(null);
        click(activity, R.id.button_save);
        click(activity, R.id.button_share);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("saveAndShareFragment2", AppDriver.destination(activity));
        // Nothing was written, so the save folder was not even created.
        assertFalse(saved.exists());
        click(activity, R.id.tv_edit);
        assertEquals("fragmentShapeBlur", AppDriver.destination(activity));
        // Returns to save so the home button can be tried from there as well.
        AppDriver.nav(activity).navigate(R.id.action_fragmentShapeBlur_to_saveAndShareFragment2);
        AppDriver.idle();
        click(activity, R.id.ic_home);
        assertEquals("fragmentHome_v2", AppDriver.destination(activity));
    }

    @Test
    public void firstSaveAsksForRatingWhenHomeReturns() {
        MainActivity activity = atSave(picture(20, 20));
        click(activity, R.id.button_save);
        // The first save sets showRateNew; returning home shows the rating dialog, clears
        // showRateNew and sets showRate.
        assertTrue(AppConst.INSTANCE.isShowRateNew());
        click(activity, R.id.image_back_from_lib);
        assertEquals("fragmentHome_v2", AppDriver.destination(activity));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate_setting));
        assertFalse(AppConst.INSTANCE.isShowRateNew());
        assertTrue(AppConst.INSTANCE.getShowRate());
        // home's saved icon opens the library with the saved image; new photo goes back one screen
        click(activity, R.id.ic_save_at_home);
        // The library lists the one image saved in this test.
        assertEquals(1, ((RecyclerView) view(activity, R.id.rcv_app_image)).getAdapter().getItemCount());
        click(activity, R.id.start_new_photo);
        assertEquals("fragmentHome_v2", AppDriver.destination(activity));
    }

    @Test
    public void viewToBitmapSavesUnderNewNamesAndReportsFailure() throws Exception {
        List<String> paths = new ArrayList<>();
        StringBuilder reports = new StringBuilder();
        // Records each result together with whether it arrived on the main looper, and keeps the
        // reported path.
        ViewToBitmap.OnSaveResultListener listener = (ok, path) -> {
            reports.append(ok).append(Looper.myLooper() == Looper.getMainLooper() ? " on main;" : " elsewhere;");
            paths.add(path);
        };
        // The two saves call the builder in different orders; both must produce a file.
        ViewToBitmap.of(picture(8, 8)).toJPG().setOnSaveResultListener(listener).saveBitmap(app);
        ViewToBitmap.of(picture(8, 8)).setOnSaveResultListener(listener).toJPG().saveBitmap(app);
        AppDriver.idle();
        // Two files exist, so the second save did not overwrite the first.
        assertEquals(2, saved.list().length);
        // With the default scanner shadow, every path reported to the listener was also passed to
        // the media scanner.
        assertEquals(new HashSet<>(paths), ShadowMediaScannerConnection.getSavedPaths());

        File blocker = new File(app.getFilesDir(), "blocker");
        blocker.createNewFile();
        AppConst.INSTANCE.setFOLDER_SAVE(blocker + "/BlurImage/");
        // A blocker file again stands in the save path, so this third save fails.
        ViewToBitmap.of(picture(8, 8)).toJPG().setOnSaveResultListener(listener).saveBitmap(app);
        AppDriver.idle();
        // All three results arrive on the main thread; the first two succeed and the third fails.
        assertEquals("true on main;true on main;false on main;", reports.toString());
        // The failed save reports a null path.
        assertNull(paths.get(2));
    }

    @Test
    public void loadPhotoListsAllFoldersAndAppImages() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The text file holds PNG bytes too, so only its name keeps it out of the image list.
        for (String p : new String[]{"DCIM/Camera/a.jpg", "Pictures/ImageSaveBlur/b.png", "Pictures/ImageSaveBlur/notes.txt"}) {
            File f = new File(root, p);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                picture(4, 4).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        LoadPhoto photos = new LoadPhoto(AppDriver.start());
        AppDriver.idle();
        // Only the .jpg and the .png count; the .txt file is left out.
        assertEquals(2, photos.getAllImage().size());
        // Folders are named by each image's parent directory, in this order.
        assertEquals(Arrays.asList("Camera", "ImageSaveBlur"), photos.getAllFolderImage());
        // App images are only those inside Pictures/ImageSaveBlur, given as full paths.
        assertEquals(Arrays.asList(new File(root, "Pictures/ImageSaveBlur/b.png").getPath()), photos.getAppImage());
    }
}
