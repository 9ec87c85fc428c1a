/*
 * An LruCache of bitmaps by key, measured in bytes so that the oldest entries are evicted once the
 * total passes the limit set in the constructor.
 */
package talbevan.com.cachebitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps kept in memory, up to an eighth of what the VM may use.
 */
public class MemoryCache extends LruCache<String, Bitmap> {

    public MemoryCache() {
        // The limit is in bytes: with a maximum heap of 256 MB it is 32 MB.
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Bytes, to match the unit of the limit.
        return bitmap.getByteCount();
    }
}
