/*
 * Picks the app's external cache directory when storage is mounted and that directory exists,
 * otherwise the internal cache, and names an entry inside it.
 */
package com.normero.android.devlib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalOverFroyoUtils {

	/** 缓存目录下的文件或目录（外部存储可用时在外部存储），不创建它 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}
}
