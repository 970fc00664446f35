/*
 * Caches decoded bitmaps under their URL at two levels: a memory LruCache shared by every
 * instance, since the field is static and only the first constructor builds it, and a DiskLruCache
 * per instance in the directory named by uniqueName. ImageWorker reads memory first, then disk,
 * and writes both after a download.
 */
package obrano.maisonsdumonde.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Two-level bitmap cache: a memory cache keyed by the image URL and a disk cache on DiskLruCache
 */
public class ImageCache {

	/**
	 * The memory budget is in bytes, because sizeOf counts pixel bytes: 5 × 1024 × 1024 =
	 * 5,242,880.
	 */
	private static final int MEMORY_CACHE_SIZE = 1024 * 1024 * 5;
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;

	public static LruCache<String, Bitmap> mMemoryCache;

	private DiskLruCache mDiskCache;

	private ImageCache(Context context, String uniqueName) {
		mDiskCache = new DiskLruCache(DiskLruCache.getDiskCacheDir(context, uniqueName), DISK_CACHE_SIZE);
		if (mMemoryCache == null) {
			mMemoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_SIZE) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Bytes per row times rows, so a 100×100 ARGB_8888 bitmap counts 400 × 100 =
					// 40,000.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}
	}

	/**
	 * Always a new instance, and so a new DiskLruCache, while the memory cache stays shared.
	 */
	public static ImageCache findOrCreateCache(Context context, String uniqueName) {
		return new ImageCache(context, uniqueName);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return;
		}
		// An entry already in memory is kept and not replaced; the disk copy is written either
		// way.
		if (mMemoryCache.get(url) == null) {
			mMemoryCache.put(url, bitmap);
		}
		mDiskCache.put(url, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	public Bitmap getBitmapFromDiskCache(String url) {
		// DiskLruCache.get drops every '/' from the key, as put does
		return mDiskCache.get(url);
	}

	public void clearCaches() {
		mDiskCache.clearCache();
		mMemoryCache.evictAll();
	}
}
