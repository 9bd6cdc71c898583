package com.dalvevan.beluga.util;

import android.os.Environment;
import android.text.TextUtils;

import com.dalvevan.beluga.analytics.util.SecurityUtil;

import java.io.File;

/**
 * Maps each URL to its own file in the SDK's cache folder on the external storage, named by the
 * MD5 of the URL, so a download and its later readers agree on the file without a context.
 */
public class CacheFileHelper {

	private static final String CACHE_DIR = ".beluga/cache";

	/**
	 * The cache file of the url; its folder is created when missing. An empty url, which has no
	 * MD5, gets the file "null", which no download fills.
	 */
	public static File getCacheFile(String url) {

		File dir = new File(Environment.getExternalStorageDirectory(), CACHE_DIR);

		if (!dir.exists()) {

			dir.mkdirs();
		}

		return new File(dir, String.valueOf(SecurityUtil.md5String(url)));
	}

	public static String getCacheFileAbsolutePath(String url) {

		return getCacheFile(url).getAbsolutePath();
	}

	/**
	 * true when the url is not empty and its cache file is there.
	 */
	public static boolean isCacheFileExist(String url) {

		return !TextUtils.isEmpty(url) && getCacheFile(url).exists();
	}
}
