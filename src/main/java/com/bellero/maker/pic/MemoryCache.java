/*
 * Keeps decoded bitmaps in memory in two layers: an LRU cache capped at 4 MiB of pixel data, and
 * an access-ordered map of up to 40 soft references. getBitmap checks the LRU layer first, then
 * the soft map, and drops soft entries whose bitmap has been collected. getInstance creates one
 * shared instance on first use. clearMemoryCache discards that instance, so the next getInstance
 * starts with an empty LRU layer, but the static soft map keeps its entries.
 */
package com.bellero.maker.pic;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	
	static MemoryCache memoryCache = null;
	
    private static final int SOFT_CACHE_CAPACITY = 40;
    /**
     * The cap is 4194304 bytes, measured by sizeOf, so about four 500x500 ARGB_8888 bitmaps of
     * 1000000 bytes each fit before the least recently used one is evicted.
     */
    private static final int hardCachedSize = 1024*1024*4;
    /**
     * The third constructor argument true makes iteration follow access order, so
     * removeEldestEntry drops the least recently read entry once a put brings the size to 41.
     */
    private static final LinkedHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY, 0.75f, true) {
        private static final long serialVersionUID = 1L;
        @Override
        public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
        	return super.put(key, value);
        }
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
            if (size() > SOFT_CACHE_CAPACITY) {
                return true;
            }
            return false;
        }
    };
    
    private final LruCache<String, Bitmap> sHardBitmapCache = new LruCache<String, Bitmap>(hardCachedSize) {
    	
		@Override
		public int sizeOf(String key, Bitmap value) {
			// Counts pixel bytes, so a 200x100 ARGB_8888 bitmap has 800 bytes per row and weighs
			// 80000.
			return value.getRowBytes() * value.getHeight();
		}
		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			
		}
    };
    
    public static MemoryCache getInstance() {
    	if (memoryCache == null)
    		memoryCache = new MemoryCache();
    	return memoryCache;
    }
    
    public static void clearMemoryCache() {
    	memoryCache = null;
    }
    
    public boolean putBitmap(String key, Bitmap bitmap) {
    	// A null bitmap is refused with false, because LruCache.put throws on a null value.
    	if (bitmap != null) {
    		// The lock makes this put and the lookup in getBitmap exclusive, since ImageLoader
    		// calls both from its three worker threads.
    		synchronized (sHardBitmapCache) {
    			sHardBitmapCache.put(key, bitmap);
    			return true;
    		}
    		
    	}
    	return false;
    }
    
    public Bitmap getBitmap(String key) {
    	synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(key);
            if (bitmap != null) {
            	return bitmap;
            }
    	}
        // Fall back on the soft reference cache
        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(key);
        if (bitmapReference != null) {
            final Bitmap softBitmap = bitmapReference.get();
            if (softBitmap != null) {
                return softBitmap;
            } else {
                // SoftReference got collected, remove the entry from the cache
            	sSoftBitmapCache.remove(key);
            }
        }
    	return null;
    }
}
