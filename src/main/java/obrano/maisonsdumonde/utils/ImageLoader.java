package obrano.maisonsdumonde.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import obrano.maisonsdumonde.catalog.CatalogActivity;

/**
 * Decodes a downloaded image file with the memory settings the device allows
 */
public class ImageLoader {

	public static Bitmap loadFromUri(Context context, File file, int deviceApi, int memoryClass) throws IOException {
		return CatalogActivity.loadFromUri(context, file, deviceApi, memoryClass);
	}
}
