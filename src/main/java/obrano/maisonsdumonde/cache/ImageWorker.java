/*
 * Fetches bitmaps by URL for ImageViews. A memory hit is set at once on the calling thread.
 * Otherwise a pool thread tries the disk cache, then an HTTP download that is stored back in both
 * cache levels, and a Handler on the main looper sets the result. mWanted records the latest URL
 * asked for each view, so a late result for a view since given another URL is dropped. Without
 * setImageCache every request goes to the network and nothing is cached.
 */
package obrano.maisonsdumonde.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from a URL into ImageViews: from the memory cache at once, else off the UI thread from the
 * disk cache or the network, then sets the bitmap on the UI thread.
 */
public class ImageWorker {

	private ImageCache mImageCache;
	/**
	 * Up to three loads run at once; further ones wait in the pool's queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so bitmaps are set on the UI thread whatever thread built the
	 * worker.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// the URL each view waits for: a recycled view shows only its last request
	private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();

	public ImageWorker(Context context) {
	}

	public void setImageCache(ImageCache cache) {
		mImageCache = cache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(url) : null;
		// Recorded before either path, so a memory hit also outdates any slower load still pending
		// for the same view.
		mWanted.put(imageView, url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = mImageCache != null ? mImageCache.getBitmapFromDiskCache(url) : null;
				if (loaded == null) {
					loaded = download(url);
					if (loaded != null && mImageCache != null) {
						mImageCache.addBitmapToCache(url, loaded);
					}
				}
				final Bitmap result = loaded;
				if (result != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A view reused for another URL keeps its newer image, because only
							// the URL still recorded for it is shown.
							if (url.equals(mWanted.get(imageView))) {
								imageView.setImageBitmap(result);
							}
						}
					});
				}
			}
		});
	}

	private Bitmap download(String urlString) {
		Utils.disableConnectionReuseIfNecessary();
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
			// Ten seconds to connect, in milliseconds; reading gets no limit here.
			urlConnection.setConnectTimeout(10000);
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// decodeStream also gives null when the bytes can't be decoded, and then nothing is
			// cached; reads are buffered in 8192-byte chunks.
			return BitmapFactory.decodeStream(new BufferedInputStream(urlConnection.getInputStream(), 8192));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return for a status other than 200.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
}
