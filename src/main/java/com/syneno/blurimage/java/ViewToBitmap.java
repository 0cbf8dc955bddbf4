/*
 * Saves one bitmap as an image file. of wraps the bitmap, toJPG and setOnSaveResultListener
 * configure the instance, and saveBitmap starts the work on PhotorThread. The background step
 * writes the file and, on success, queues it for the media scanner. The completion step then
 * reports to the listener, reading the path that the background step left in a shared one-element
 * array.
 */
package com.syneno.blurimage.java;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.syneno.blurimage.common.AppConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap into AppConst.FOLDER_SAVE under a new name and reports the result on the main
 * thread: (true, path) after the file is written and handed to the media scanner, (false, null)
 * when writing fails.
 */
public class ViewToBitmap {
    private final Bitmap bitmap;
    /**
     * PNG until toJPG is called; write also picks the file extension from it.
     */
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
    private OnSaveResultListener listener;

    private ViewToBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ViewToBitmap of(Bitmap bitmap) {
        return new ViewToBitmap(bitmap);
    }

    public ViewToBitmap toJPG() {
        format = Bitmap.CompressFormat.JPEG;
        return this;
    }

    public ViewToBitmap setOnSaveResultListener(OnSaveResultListener listener) {
        this.listener = listener;
        return this;
    }

    public void saveBitmap(Context context) {
        final Context appContext = context.getApplicationContext();
        // An array because the anonymous callbacks can only capture effectively final locals;
        // doingBackground fills it and onCompleted reads it, with null meaning failure.
        final String[] path = new String[1];
        PhotorThread.getInstance().runBackground(new PhotorThread.IBackground() {
            @Override
            public void doingBackground() {
                path[0] = write();
                if (path[0] != null) {
                    MediaScannerConnection.scanFile(appContext, new String[]{path[0]}, null, null);
                }
            }

            @Override
            public void onCompleted() {
                if (listener != null) listener.onSaveResult(path[0] != null, path[0]);
            }

            @Override
            public void onCancel() {
                if (listener != null) listener.onSaveResult(false, null);
            }
        });
    }

    /**
     * Returns the path of the written file, or null when it could not be written.
     */
    private String write() {
        File folder = new File(AppConst.INSTANCE.getFOLDER_SAVE());
        // An existing directory skips mkdirs; otherwise the folder must be created, and a plain
        // file already at that path also ends in null.
        if (!folder.isDirectory() && !folder.mkdirs()) return null;
        String extension = format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png";
        long time = System.currentTimeMillis();
        File file;
        // Names come from the current millisecond, stepping up by one while taken: if IMG_1000.png
        // exists, IMG_1001.png is tried next.
        do {
            file = new File(folder, "IMG_" + time++ + extension);
        } while (file.exists());
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(format, 100, out)) return file.getAbsolutePath();
        } catch (IOException e) {
            Lo.e("save failed: " + e);
        }
        // Reached when compress returns false or the stream fails, including a failing close after
        // a good compress, so no partial file is left behind.
        file.delete();
        return null;
    }

    public interface OnSaveResultListener {
        void onSaveResult(boolean saved, String path);
    }
}
