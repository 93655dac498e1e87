/*
 * Checks a server for a newer app version on a background thread of its own. If the version code
 * reported there is higher than the installed one, it posts a notification on the main thread, and
 * tapping it opens the download URL. check fetches the configured URL and hands the body to the
 * configured parser; any failure ends the check with null. Each call to init runs one check.
 */
package com.normero.android.devlib.common.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.normero.android.devlib.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台检查新版本；有比当前 versionCode 新的版本时发出通知，点击打开下载地址
 */
public class AppUpdateService {
	/**
	 * Notifying with this fixed id replaces an earlier update notification instead of adding a
	 * second one.
	 */
	public static final int NOTIFICATION_ID = 0x5550;
	private static final String CHANNEL_ID = "app_update";

	public static void init(final Context context, final AppUpdateServiceConfiguration configuration) {
		// Only the application context is kept, so the background thread does not hold on to an
		// Activity that was passed in.
		final Context appContext = context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Version version = check(configuration);
				// Example: server code 12 against installed 11 notifies; 11 against 11 does not,
				// and neither does a body without a code field, which parses as 0.
				if (version != null && version.code > currentVersionCode(appContext)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							notifyUpdate(appContext, configuration, version);
						}
					});
				}
			}
		}, "AppUpdateService").start();
	}

	private static Version check(AppUpdateServiceConfiguration configuration) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(configuration.checkUpdateUrl).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			try {
				// Any status but 200 means no update; so does a body the parser cannot read, for
				// which it returns null.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				return configuration.responseDelivery.parserResponse(out.toString("UTF-8"));
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			LogUtil.info("check update failed: " + e);
			return null;
		}
	}

	private static int currentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// When the package lookup fails, the installed code counts as 0, so any positive
			// server code notifies.
			return 0;
		}
	}

	private static void notifyUpdate(Context context, AppUpdateServiceConfiguration configuration, Version version) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_IMMUTABLE is required on recent Android releases; FLAG_UPDATE_CURRENT puts the
		// newest URL into a pending intent that already exists.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist from Android O on; creating one with the same id again is harmless,
			// so this runs on every notice.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Falls back to a system download icon when the app has no icon; a null name gives an
		// empty title suffix, and a null release note gives a default prompt.
		builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_sys_download)
				.setContentTitle(configuration.appName + " 发现新版本 " + (version.name == null ? "" : version.name))
				.setContentText(version.releaseNote == null ? "点击下载新版本" : version.releaseNote)
				.setContentIntent(pending)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
