package com.dalvevan.beluga.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Checks decoded bitmaps and opens cached GIF images as streams.
 */
public class ImageManager {

	private static final String TAG = ImageManager.class.getSimpleName();

	/**
	 * true for a bitmap that can still be drawn: not null and not recycled.
	 */
	public static boolean isBitmapAvailable(Bitmap bitmap) {

		return null != bitmap && !bitmap.isRecycled();
	}

	/**
	 * Opens the GIF at path, a local file when isLocalFile is set, else a URL whose cache file is
	 * read. Returns null when the file cannot be opened.
	 */
	public static InputStream fetchGifImage(String path, boolean isLocalFile) {

		File file = isLocalFile ? new File(path) : CacheFileHelper
				.getCacheFile(path);

		try {

			return new FileInputStream(file);

		} catch (Exception e) {

			LogHelper.e(TAG, "fetchGifImage failed : " + e.toString());

			return null;
		}
	}
}
