// Stand-in for com.jiajunhui.xapp.medialoader.MediaLoader (not served): walks external storage
// for image files (jpg, jpeg, png, webp) off the main thread and reports them, grouped by their
// folder's name, on the main thread.
package com.jiajunhui.xapp.medialoader;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.jiajunhui.xapp.medialoader.bean.PhotoFolder;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;
import com.jiajunhui.xapp.medialoader.bean.PhotoResult;
import com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaLoader {
    private static final MediaLoader LOADER = new MediaLoader();

    public static MediaLoader getLoader() {
        return LOADER;
    }

    public void loadPhotos(Activity activity, OnPhotoLoaderCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<PhotoItem> items = new ArrayList<>();
            Map<String, PhotoFolder> folders = new LinkedHashMap<>();
            // On a device the public folders (DCIM, Pictures) sit under the storage root; a host
            // may keep them apart (Robolectric does), so their root is walked too.
            File root = Environment.getExternalStorageDirectory();
            File publicRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
            collect(root, items, folders);
            if (publicRoot != null && !publicRoot.equals(root)) collect(publicRoot, items, folders);
            PhotoResult result = new PhotoResult(items, new ArrayList<>(folders.values()));
            main.post(() -> callBack.onResult(result));
        }, "media-loader").start();
    }

    private static void collect(File dir, List<PhotoItem> items, Map<String, PhotoFolder> folders) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) collect(file, items, folders);
            } else if (isImage(file.getName())) {
                PhotoItem item = new PhotoItem(file.getAbsolutePath());
                items.add(item);
                String name = dir.getName();
                PhotoFolder folder = folders.get(name);
                if (folder == null) {
                    folder = new PhotoFolder(name);
                    folders.put(name, folder);
                }
                folder.getItems().add(item);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".webp");
    }
}
