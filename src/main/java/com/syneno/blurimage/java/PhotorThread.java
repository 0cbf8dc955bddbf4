package com.syneno.blurimage.java;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Runs work off the main thread, one job at a time in the order given, and reports back on the
 * main thread: onCompleted after the work, onCancel when the job was cancelled (or failed).
 */
public class PhotorThread {
    private static PhotorThread instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized PhotorThread getInstance() {
        if (instance == null) {
            instance = new PhotorThread();
        }
        return instance;
    }

    /**
     * The returned Future cancels the job; a cancelled job reports onCancel instead of onCompleted.
     */
    public Future<?> runBackground(final IBackground background) {
        FutureTask<Void> task = new FutureTask<Void>(() -> {
            background.doingBackground();
            return null;
        }) {
            @Override
            protected void done() {
                boolean completed = !isCancelled();
                if (completed) {
                    try {
                        get();
                    } catch (Exception e) {
                        Lo.e("background work failed: " + e.getCause());
                        completed = false;
                    }
                }
                if (completed) {
                    mainHandler.post(background::onCompleted);
                } else {
                    mainHandler.post(background::onCancel);
                }
            }
        };
        executor.execute(task);
        return task;
    }

    public interface IBackground {
        void doingBackground();

        void onCompleted();

        void onCancel();
    }
}
