package com.dradazo.gbrowser.misc;

import android.content.Context;

/**
 * The app's disk cache of bitmaps: one instance for the whole app.
 */
public class BitmapDiskLruCache {
    private static BitmapDiskLruCache instance;

    private BitmapDiskLruCache() {
    }

    public static synchronized BitmapDiskLruCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapDiskLruCache();
        }
        return instance;
    }
}
