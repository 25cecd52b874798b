package com.samsung.android.mateagent.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.samsung.android.mateagent.threadpool.ThreadPool;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Decodes image files on the shared thread pool, so the UI thread never waits for the disk.
 */
public final class ThreadImageLoader {
    private ThreadImageLoader() {
    }

    /**
     * The bitmap (null when the file can't be decoded) is delivered on the main thread.
     */
    public static void loadImage(String path, Consumer<Bitmap> consumer) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPool.ExecutorProvider.getInstance().getExecutor().execute(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            mainHandler.post(() -> consumer.accept(bitmap));
        });
    }

    /**
     * The bitmap and the view it is meant for are delivered on the loading thread; the consumer
     * moves to the UI thread itself.
     */
    public static void loadImageToView(String path, View view, BiConsumer<Bitmap, View> consumer) {
        ThreadPool.ExecutorProvider.getInstance().getExecutor().execute(
                () -> consumer.accept(BitmapFactory.decodeFile(path), view));
    }
}
