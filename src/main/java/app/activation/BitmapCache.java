package app.activation;

import android.util.LruCache;

/**
 * LRU cache for channel logo bitmaps, keyed by logo URL.
 */
public final class BitmapCache extends LruCache {

    /**
     * @param maxEntries maximum number of bitmaps to keep in memory
     */
    public BitmapCache(int maxEntries) {
        // LruCache counts each entry as 1 unless sizeOf is overridden, so this limit is a bitmap
        // count.
        super(maxEntries);
    }
}
