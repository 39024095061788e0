package com.valdatro.jwutil;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Folders and version checks that differ between Android releases.
 */
public class CompatibilityUtil {

	public static String getDownloadDir() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	}

	/**
	 * The external cache, or the internal one when external storage is not available.
	 */
	public static String getTempDir(Context context) {
		File dir = getExternalCacheDir(context);
		if (dir == null)
			dir = context.getCacheDir();
		return dir.getAbsolutePath();
	}

	public static boolean isHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Null when external storage is not mounted.
	 */
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
