/*
 * Tests the daily comment screen for a class: choosing children, picking one option in each of
 * seven categories, and sending. The server stores the send as one health-file row per chosen
 * child. open builds the screen with the teacher's class list and waits for the loading dialog to
 * close, which means the comment options have arrived. pick taps a category in status_grid, then
 * an option in the dialog that opens. Counting requests to SAVE shows whether a send reached the
 * server.
 */
package com.normero.teacher.activity;

import static com.normero.teacher.AppTestSupport.requests;
import static com.normero.teacher.AppTestSupport.server;
import static com.normero.teacher.AppTestSupport.signIn;
import static com.normero.teacher.AppTestSupport.waitFor;
import static com.normero.teacher.activity.SendDynamicActivityTest.chooseBabies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.normero.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** 日评 */
@RunWith(RobolectricTestRunner.class)
public class DailyCommentsActivityTest {
	/**
	 * The save request's path; it is counted before and after a refused send to show that nothing
	 * was posted.
	 */
	private static final String SAVE = "/teacher/studentHealthFile/saveStudentHealthFile";

	/** Opened from the home menu; returns once the comment options have loaded (over https). */
	private static DailyCommentsActivity open(SchoolServer server, String teacherId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyCommentsActivity.class)
				.putParcelableArrayListExtra("classList", signIn(server, teacherId));
		DailyCommentsActivity activity = Robolectric.buildActivity(DailyCommentsActivity.class, intent).setup().get();
		// The latest dialog is the one shown while the options load; once it closes, the
		// categories can be used.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertFalse(activity.isFinishing());
		return activity;
	}

	/** Taps a category and then one of its options. */
	private static void pick(GridView categories, int category, int option) {
		shadowOf(categories).performItemClick(category);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Idles the main looper so the option dialog's grid is filled before one of its items is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((GridView) dialog.findViewById(R.id.state_grid)).performItemClick(option);
		// Choosing an option closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sevenPickedOptionsAreStoredForTwoStudentsAndAnUnpickedCategoryStopsTheSend() throws Exception {
		SchoolServer server = server();
		DailyCommentsActivity activity = open(server, "t1");
		// chooseBabies picks positions 0 and 1 in the child picker; the label then shows both
		// names in either order, followed by the count of 2.
		chooseBabies(activity, activity.findViewById(R.id.add), 0, 1);
		assertTrue(((TextView) activity.findViewById(R.id.babies)).getText().toString().matches("(陈子轩,李思思|李思思,陈子轩)\\(2人\\)"));

		GridView categories = activity.findViewById(R.id.status_grid);
		for (int i = 0; i < 6; i++) {
			// Categories 0 to 5 get options 0, 1, 0, 1, 0, 1, and the seventh stays unpicked. This
			// is why the stored ids below alternate o11, o22, o31 and so on.
			pick(categories, i, i % 2);
		}
		int before = requests(server, SAVE);
		activity.findViewById(R.id.btn_more).performClick();
		// With one category unpicked, the send stops at a toast and the SAVE count stays the same.
		assertEquals("请完善日评项目！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, requests(server, SAVE));

		// Picking the seventh category's first option gives o71 and completes the set.
		pick(categories, 6, 0);
		((EditText) activity.findViewById(R.id.comments)).setText("午饭吃得很香");
		activity.findViewById(R.id.btn_more).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));

		List<String> students = new ArrayList<String>();
		synchronized (server) {
			for (Map<String, Object> h : server.table("healthFiles")) {
				// The comment text marks the rows written by this test, one per chosen child, each
				// with all seven picks.
				if ("午饭吃得很香".equals(h.get("content"))) {
					students.add((String) h.get("studentId"));
					assertEquals("t1", h.get("teacherId"));
					String[] keys = { "baseTypeEat", "baseTypeDrink", "baseTypeSleep", "baseTypeShit", "baseTypeTemperature",
							"baseTypeMood", "baseTypeAward" };
					String[] picked = { "o11", "o22", "o31", "o42", "o51", "o62", "o71" };
					for (int i = 0; i < 7; i++) {
						assertEquals(picked[i], h.get(keys[i]));
					}
				}
			}
		}
		// The rows are sorted before comparing, so the two chosen students, 102 and 105, match
		// whatever order they were stored in.
		Collections.sort(students);
		assertEquals(List.of("102", "105"), students);
	}

	@Test
	public void aCategoryTappedBeforeTheOptionsArriveWaitsForThem() throws Exception {
		SchoolServer server = server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyCommentsActivity.class)
				.putParcelableArrayListExtra("classList", signIn(server, "t1"));
		DailyCommentsActivity activity;
		synchronized (server) { // the server answers nothing while the test holds it
			activity = Robolectric.buildActivity(DailyCommentsActivity.class, intent).setup().get();
			// Tapped while the options are still pending, a category only shows the please-wait
			// toast.
			shadowOf((GridView) activity.findViewById(R.id.status_grid)).performItemClick(0);
			assertEquals("正在加载，请稍候！", ShadowToast.getTextOfLatestToast());
		}
		// Once the lock is released the server answers, and the same category then opens its
		// option dialog as usual.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		pick(activity.findViewById(R.id.status_grid), 0, 0);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theDraftIsKeptPerTeacherWhenLeavingByBack() throws Exception {
		SchoolServer server = server();
		DailyCommentsActivity activity = open(server, "t1");
		((EditText) activity.findViewById(R.id.comments)).setText("下午再写完");
		// Leaving by the back button finishes the screen and keeps the typed text as t1's draft.
		activity.findViewById(R.id.btn_back_layout).performClick();
		assertTrue(activity.isFinishing());

		// Teacher t2 opens with an empty field, while t1 gets the draft back, so the draft is kept
		// per teacher.
		assertEquals("", ((EditText) open(server, "t2").findViewById(R.id.comments)).getText().toString());
		assertEquals("下午再写完", ((EditText) open(server, "t1").findViewById(R.id.comments)).getText().toString());
	}
}
