/*
 * Robolectric tests that rerun TeacherApplication.onCreate against the AppTestSupport server. They
 * check whether an update notification appears, depending on the version code the server reports.
 */
package com.normero.android.devlib.common.upgrade;

import static com.normero.teacher.AppTestSupport.requests;
import static com.normero.teacher.AppTestSupport.server;
import static com.normero.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.normero.teacher.TeacherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

/** The update check that TeacherApplication starts. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateServiceTest {
	private final TeacherApplication app = (TeacherApplication) RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void newerVersionOnTheServerPostsTheUpdateNotification() throws Exception {
		SchoolServer server = server();
		// A code above the usual 1 marks an update. The finally block puts 1 back, so later tests
		// see no newer version.
		server.version().put("code", 2);
		try {
			app.onCreate();
			assertTrue(waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
		} finally {
			server.version().put("code", 1);
		}
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The notification's tap intent must carry the download URL from the server's version
		// record.
		assertEquals(server.version().get("url"), shadowOf(notification.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void sameVersionPostsNothing() throws Exception {
		SchoolServer server = server();
		int before = requests(server, "/findItemVersion");
		app.onCreate();
		assertTrue(waitFor(() -> requests(server, "/findItemVersion") > before));
		// After the check request arrives, a short wait and draining the main looper give any
		// posted notification the chance to appear before the test asserts there is none.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
