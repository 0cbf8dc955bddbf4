// Stand-in for com.zxy.tiny.Tiny (not served): decodes a file path or a bitmap to the requested
// config (and size, when width/height are set) on a worker thread and calls back on the main thread.
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.BitmapCallback;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public static class BitmapCompressOptions {
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
        /** Target size in pixels; 0 keeps the source's size (or its aspect ratio when one is set). */
        public int width;
        public int height;
    }

    public Job source(String path) {
        return new Job(path, null);
    }

    public Job source(Bitmap bitmap) {
        return new Job(null, bitmap);
    }

    public static class Job {
        private final String path;
        private final Bitmap bitmap;
        private BitmapCompressOptions options = new BitmapCompressOptions();

        Job(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }

        public Job asBitmap() {
            return this;
        }

        public Job withOptions(BitmapCompressOptions options) {
            this.options = options;
            return this;
        }

        public void compress(BitmapCallback callback) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                Bitmap result = null;
                Throwable error = null;
                try {
                    result = decode();
                } catch (Throwable t) {
                    error = t;
                }
                Bitmap done = result;
                Throwable failure = error;
                main.post(() -> callback.callback(done != null, done, failure));
            }, "tiny-compress").start();
        }

        private Bitmap decode() throws IOException {
            Bitmap.Config config = options.config != null ? options.config : Bitmap.Config.ARGB_8888;
            Bitmap source;
            if (bitmap != null) {
                source = bitmap.copy(config, false);
            } else {
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inPreferredConfig = config;
                if (path == null) throw new FileNotFoundException("no path");
                // Through a stream: decodeFile's descriptor handling fails on Robolectric under JDK 17.
                try (InputStream in = new FileInputStream(path)) {
                    source = BitmapFactory.decodeStream(in, null, decodeOptions);
                }
                if (source == null) throw new FileNotFoundException("cannot decode " + path);
            }
            int w = options.width;
            int h = options.height;
            // With neither width nor height set, this stub returns the decoded source at full
            // size, whereas Tiny itself still scales the bitmap down to its own default baseline
            // size.
            if (w <= 0 && h <= 0) return source;
            if (w <= 0) w = Math.max(1, Math.round((float) source.getWidth() * h / source.getHeight()));
            if (h <= 0) h = Math.max(1, Math.round((float) source.getHeight() * w / source.getWidth()));
            if (w == source.getWidth() && h == source.getHeight()) return source;
            Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
            return scaled.getConfig() == config ? scaled : scaled.copy(config, false);
        }
    }
}
