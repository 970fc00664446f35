package obrano.maisonsdumonde.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Storage and connection helpers of the caches
 */
public class Utils {

	private Utils() {
	}

	/**
	 * Connection reuse was broken only before Froyo (API 8); nothing to do on the devices this app supports.
	 */
	public static void disableConnectionReuseIfNecessary() {
	}

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	/**
	 * The app's external cache directory, or the internal one when there is none; created if missing.
	 */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}
}
