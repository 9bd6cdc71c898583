/*
 * Reads this app's own package facts from PackageManager: its label, version code and name, and
 * its package name or a channel name from manifest meta-data. It also checks whether another
 * package is installed, and builds and starts an install intent for an APK file. Failed lookups
 * are caught and replaced by a default such as "Not set", 0 or "1.0.0", and the error is logged
 * through LogHelper or printed. getPackageName(context, true) is the only caller of the private
 * getChannelName.
 */
package com.dalvevan.beluga.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class ApkUtil {

	private final static String TAG = ApkUtil.class.getSimpleName();

	/**
	 * Returns "" for a null context or any exception. Otherwise it returns whatever the meta-data
	 * bundle holds under its string key, which is null when the key is absent, so callers test the
	 * result with TextUtils.isEmpty.
	 */
	private static String getChannelName(Context context) {
		String result = "";
		if (context != null) {
			try {
				PackageManager packageManager = context.getPackageManager();
				// meta-data is only filled in when GET_META_DATA is requested
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA);
				if (applicationInfo != null && applicationInfo.metaData != null) {
					result = applicationInfo.metaData.getString("com.ads.apis.PACKAGE");
				}
			} catch (Exception e) {
				LogHelper.d(TAG, "Get channel name Exception : " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Needs a non-null context, which is used before the try. Returns "Not set" when the package
	 * lookup fails or labelRes is 0; a label written as a literal string rather than a resource
	 * also leaves labelRes at 0.
	 */
	public static String getAppName(Context context) {
		String application_name = "Not set";
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai;
			ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			int stringId = ai.labelRes;
			if (stringId != 0) {
				application_name = context.getResources().getString(stringId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.d(TAG, "Name Not Found Exception : " + e.getMessage());
		}

		return application_name;
	}

	/**
	 * Wraps the file in a file URI with the APK MIME type so the system package installer handles
	 * the view action.
	 */
	public static Intent getInstallIntent(final File apkFile) {
		final Uri apkUri = Uri.fromFile(apkFile);
		final Intent installer = new Intent(Intent.ACTION_VIEW);

		installer.setDataAndType(apkUri, "application/vnd.android.package-archive");
		// The download manager may hold a context that is not an Activity, so it needs a task.
		installer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return installer;
	}

	public static String getPackageName(final Context context) {
		return getPackageName(context, false);
	}

	/**
	 * With useChannelName set, the channel name replaces the package name only when it is
	 * non-empty; a null context returns null.
	 */
	public static String getPackageName(final Context context, boolean useChannelName) {
		if (context == null) {
			return null;
		}
		String packageName = context.getPackageName();
		if (useChannelName) {
			String _channelName = getChannelName(context);
			if (!TextUtils.isEmpty(_channelName)) {
				packageName = _channelName;
			}
		}
		return packageName;
	}

	/**
	 * Returns 0 when the package lookup fails; the exception is only printed.
	 */
	public static int getVersionCode(final Context context) {
		final String pkgName = context.getPackageName();
		final PackageManager pm = context.getPackageManager();
		int mVersionCode = 0;

		try {
			final PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (pkgInfo != null) {
				mVersionCode = pkgInfo.versionCode;
			}
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return mVersionCode;
	}

	/**
	 * Starts at "1.0.0" and takes pkgInfo.versionName as it is once the lookup succeeds.
	 */
	public static String getVersionName(final Context context) {
		String mVersionName = "1.0.0";
		final String pkgName = context.getPackageName();
		final PackageManager pm = context.getPackageManager();

		try {
			final PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (pkgInfo != null) {
				mVersionName = pkgInfo.versionName;
			}
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return mVersionName;
	}

	/**
	 * Does nothing for a null context; otherwise starts the intent built by getInstallIntent.
	 */
	public static void installApk(final Context context, final File apkFile) {
		if (context == null) {
			return;
		}

		context.startActivity(getInstallIntent(apkFile));
	}

	/**
	 * Returns false for a null context or an empty name. Otherwise it returns true unless the
	 * lookup returns null or throws NameNotFoundException. GET_UNINSTALLED_PACKAGES also matches
	 * packages that were removed but kept their data, so those count as installed.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}

		PackageInfo packageInfo = null;
		boolean installed = true;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			if (packageInfo == null) {
				installed = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
			LogHelper.d(TAG, "Name not found exception : " + packageName);
		}

		return installed;
	}

}
