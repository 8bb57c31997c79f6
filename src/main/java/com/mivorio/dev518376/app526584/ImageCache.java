package com.mivorio.dev518376.app526584;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * The one memory cache of decoded photo assets, keyed by asset path and sized by bytes.
 */
public final class ImageCache {
    private static ImageCache instance;

    /**
     * Capacity is in bytes, because sizeOf counts bitmap bytes: an eighth of the heap limit, so a
     * 64 MB limit gives 8 MB.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            return value.getBitmap().getByteCount();
        }
    };

    /**
     * One instance for the process; the context is not kept or read.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * The cached drawable for the asset, or null after starting the task that loads it.
     */
    public BitmapDrawable get(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            // Started on every miss, and an AsyncTask runs only once, so each call needs a fresh
            // task.
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
