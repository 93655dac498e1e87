/*
 * Logs at info level under one tag; a null message is logged as the text null.
 */
package com.normero.android.devlib.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "devlib";

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
