/*
 * Tests barcode sign-in. While no program handles the SCAN action, tapping the button only shows a
 * toast and starts nothing. Once a handler is registered with the package manager, the scan helper
 * plays the scanner's answer back as a result. A known student id must set that student's safeType
 * to 1 on the server; an unknown id is refused with a toast. The student's safeType is set back to
 * 0 in finally.
 */
package com.normero.teacher.activity;

import static com.normero.teacher.AppTestSupport.server;
import static com.normero.teacher.AppTestSupport.signIn;
import static com.normero.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.normero.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import schoolserver.SchoolServer;

/** 扫码签到 */
@RunWith(RobolectricTestRunner.class)
public class ScanBarcodeSignActivityTest {
	/**
	 * Used both to register the handler and to check the action of the intent the screen starts.
	 */
	private static final String SCAN = "com.google.zxing.client.android.SCAN";

	@Test
	public void scannedStudentIsSignedInAndAnUnknownIdIsRefused() throws Exception {
		SchoolServer server = server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanBarcodeSignActivity.class)
				.putParcelableArrayListExtra("classList", signIn(server, "t1"));
		ScanBarcodeSignActivity activity = Robolectric.buildActivity(ScanBarcodeSignActivity.class, intent).setup().get();
		ShadowActivity screen = shadowOf(activity);

		activity.findViewById(R.id.btn_scan_sign_in).performClick();
		// Nothing handles the SCAN action yet, so the screen must refuse with a toast and start no
		// activity.
		assertEquals("请先安装条码扫描程序", ShadowToast.getTextOfLatestToast());
		assertNull(screen.getNextStartedActivity());

		// Registering this ResolveInfo for the SCAN intent makes the package manager report a
		// handler for it.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(SCAN), scanner);
		try {
			scan(activity, "108");
			assertTrue(waitFor(() -> "黄宇航签到成功".equals(ShadowToast.getTextOfLatestToast())));
			synchronized (server) {
				for (Map<String, Object> s : server.table("students")) {
					if ("108".equals(s.get("id"))) {
						// A successful scan of 108 leaves that student's safeType at 1.
						assertEquals(1, ((Number) s.get("safeType")).intValue());
					}
				}
			}
			// 999 matches no student, so the server's refusal must show as a toast.
			scan(activity, "999");
			assertTrue(waitFor(() -> "学生不存在".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			synchronized (server) {
				for (Map<String, Object> s : server.table("students")) {
					if ("108".equals(s.get("id"))) {
						// Resets safeType to 0 so later tests start from that value.
						s.put("safeType", 0);
					}
				}
			}
		}
	}

	/** The teacher taps sign-in; the scanner program answers with the code it read. */
	private static void scan(ScanBarcodeSignActivity activity, String code) {
		activity.findViewById(R.id.btn_scan_sign_in).performClick();
		// Takes the activity-for-result that the button started and checks that it asks for the
		// SCAN action.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SCAN, started.getAction());
		// The answer carries the code in the SCAN_RESULT extra, as the screen reads it.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
	}
}
