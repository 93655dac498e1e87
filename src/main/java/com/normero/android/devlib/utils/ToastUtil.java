/*
 * Shows a short toast; call it on a thread with a Looper, normally the main thread.
 */
package com.normero.android.devlib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showShortMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
