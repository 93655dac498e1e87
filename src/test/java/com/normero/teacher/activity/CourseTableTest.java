/*
 * Drives the course-table screens for teacher t1's class c1 against the local server and checks
 * what they show against the server's courses table. The constructor copies every course row
 * before each test, and restoreCourses puts the copies back afterwards, so one test's edits do not
 * reach the next. open builds a screen with t1's class list. stored reads the expected text
 * straight from the table, and shown asks the day list's adapter for a freshly drawn row.
 */
package com.normero.teacher.activity;

import static com.normero.teacher.AppTestSupport.server;
import static com.normero.teacher.AppTestSupport.signIn;
import static com.normero.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.teacher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** The course table (CurriculumNewActivity with EditCourseActivity) and the old one (CurriculumActivity), class c1. */
@RunWith(RobolectricTestRunner.class)
public class CourseTableTest {
	private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
	private final SchoolServer server = server();
	private final List<Map<String, Object>> courses = new ArrayList<Map<String, Object>>();
	/**
	 * The Monday of the current week; the tests look only at this week and at monday.plusWeeks(1).
	 */
	private final LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);

	public CourseTableTest() {
		synchronized (server) {
			for (Map<String, Object> c : server.table("courses")) {
				// Each row goes into its own map, so later changes to the server's rows leave
				// these saved copies as they were.
				courses.add(new LinkedHashMap<String, Object>(c));
			}
		}
	}

	@After
	public void restoreCourses() {
		synchronized (server) {
			// The same list object is cleared and refilled under the server's lock, so the server
			// keeps reading the list it already holds.
			server.table("courses").clear();
			server.table("courses").addAll(courses);
		}
	}

	private <T extends Activity> T open(Class<T> screen) {
		// signIn writes t1's profile to the preferences and returns t1's classes, which the screen
		// reads from the classList extra.
		Intent intent = new Intent(app, screen).putParcelableArrayListExtra("classList", signIn(server, "t1"));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The stored course of class c1 on that date, or the screen's "暂无课程". */
	private String stored(LocalDate date, int type) {
		synchronized (server) {
			for (Map<String, Object> c : server.table("courses")) {
				// course_type is compared as text, so a number or a string both match. The tests
				// use 1 for the morning course and 2 for the afternoon one.
				if ("c1".equals(c.get("classId")) && date.toString().equals(c.get("date")) && String.valueOf(type).equals(String.valueOf(c.get("course_type")))) {
					return (String) c.get("content");
				}
			}
		}
		// No matching row: this is the placeholder text the screen shows for an empty slot.
		return "暂无课程";
	}

	/** The day's row as the list draws it now. */
	private static View shown(ListView days, int position) {
		// With a null convertView the adapter builds a new row, so its selected state can be read
		// even for rows the ListView has not laid out.
		return days.getAdapter().getView(position, null, days);
	}

	private static void confirm() {
		// Presses the positive button of the most recent alert dialog, the confirmation shown
		// after a publish or save.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void thisWeekShowsTodayAndItsCoursesThenNextWeek() throws Exception {
		CurriculumNewActivity table = open(CurriculumNewActivity.class);
		TextView course = table.findViewById(R.id.tv_course);
		LocalDate today = LocalDate.now();
		// DayOfWeek numbers Monday as 1, so Monday is list position 0 and Sunday is 6; on a
		// Wednesday, day is 2.
		int day = today.getDayOfWeek().getValue() - 1;
		// Waits for this week's answer: today's morning course, or the placeholder when the table
		// has none.
		assertTrue(waitFor(() -> stored(today, 1).equals(course.getText().toString())));
		ListView days = table.findViewById(R.id.left_menu);
		for (int i = 0; i < 7; i++) {
			// Only today's row is selected among the seven.
			assertEquals(i == day, shown(days, i).isSelected());
		}
		table.findViewById(R.id.cb_afternoon).performClick();
		assertEquals(stored(today, 2), course.getText().toString());

		days.performItemClick(days.getChildAt(1), 1, 1); // Tuesday afternoon has no course
		assertEquals("暂无课程", course.getText().toString());
		// Opaque grey, the colour the empty-slot placeholder is drawn in.
		assertEquals(0xff999999, course.getCurrentTextColor());

		// The next week is loaded from the server and Monday is selected. The afternoon half stays
		// chosen, so its course shows first and the morning one only after cb_morning.
		table.findViewById(R.id.btn_next).performClick();
		assertTrue(waitFor(() -> "唱歌".equals(course.getText().toString())));
		assertEquals("下周", ((TextView) table.findViewById(R.id.tv_show_week_name)).getText().toString());
		assertTrue(shown(days, 0).isSelected());
		table.findViewById(R.id.cb_morning).performClick();
		assertEquals("认识图形", course.getText().toString());
	}

	@Test
	public void editedCourseIsStoredAndShownUnchangedTextIsRefused() throws Exception {
		CurriculumNewActivity table = open(CurriculumNewActivity.class);
		TextView course = table.findViewById(R.id.tv_course);
		assertTrue(waitFor(() -> course.getText().length() > 0)); // this week's answer first
		table.findViewById(R.id.btn_next).performClick();
		assertTrue(waitFor(() -> "认识图形".equals(course.getText().toString())));
		table.findViewById(R.id.btn_edit).performClick();
		// The edit button starts EditCourseActivity; it is built from that intent, which carries
		// the shown morning course as the field's text.
		EditCourseActivity edit = Robolectric.buildActivity(EditCourseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		EditText text = edit.findViewById(R.id.et_course);
		assertEquals("认识图形", text.getText().toString());

		text.setText("绘本阅读");
		edit.findViewById(R.id.btn_publish).performClick();
		// The confirmation names the week, day and half of the slot being published.
		assertEquals("确定发布【下周-星期一-上午】的课程吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertTrue(waitFor(() -> "绘本阅读".equals(course.getText().toString())));
		// The publish reached the server: next Monday's morning row now holds the new text.
		assertEquals("绘本阅读", stored(monday.plusWeeks(1), 1));

		// Publishing the same text a second time is refused with a toast naming the half.
		edit.findViewById(R.id.btn_publish).performClick();
		assertEquals("【上午】课程未被编辑！", ShadowToast.getTextOfLatestToast());

		// a Wednesday afternoon course: after the save the refreshed table highlights Monday alone and shows its course
		ListView days = table.findViewById(R.id.left_menu);
		days.performItemClick(days.getChildAt(2), 2, 2);
		table.findViewById(R.id.cb_afternoon).performClick();
		assertEquals("暂无课程", course.getText().toString());
		table.findViewById(R.id.btn_edit).performClick();
		edit = Robolectric.buildActivity(EditCourseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.et_course)).setText("陶艺手工");
		edit.findViewById(R.id.btn_publish).performClick();
		confirm();
		// After the save, the refreshed table shows Monday's afternoon course, not the Wednesday
		// slot that was edited.
		assertTrue(waitFor(() -> stored(monday.plusWeeks(1), 2).equals(course.getText().toString())));
		// Wednesday of next week is monday plus one week plus two days.
		assertEquals("陶艺手工", stored(monday.plusWeeks(1).plusDays(2), 2));
		for (int i = 0; i < 7; i++) {
			assertEquals(i == 0, shown(days, i).isSelected());
		}
	}

	@Test
	public void oldTableLoadsThisWeekAndKeepsSavedNextWeekOnTheDevice() throws Exception {
		CurriculumActivity table = open(CurriculumActivity.class);
		// The old table edits the morning and afternoon courses directly in two text fields.
		EditText am = table.findViewById(R.id.am_course_edit), pm = table.findViewById(R.id.pm_course_edit);
		assertTrue(waitFor(() -> stored(monday, 1).equals(am.getText().toString())));
		assertEquals(stored(monday, 2), pm.getText().toString());

		// Next week starts empty on this screen.
		table.findViewById(R.id.btn_next).performClick();
		assertEquals("", am.getText().toString());
		am.setText("英语");
		pm.setText("舞蹈");
		table.findViewById(R.id.edit_course).performClick();
		confirm();
		LocalDate next = monday.plusWeeks(1);
		IConfig config = app.getPreferenceConfig();
		// The saved week is also kept in the preferences, under keys made of the class id, that
		// week's Monday date, am or pm, and a trailing 0; it is kept on the server as well.
		assertTrue(waitFor(() -> "英语".equals(config.getString("c1_" + next + "am0", ""))));
		assertEquals("舞蹈", config.getString("c1_" + next + "pm0", ""));
		assertEquals("英语", stored(next, 1));
		assertEquals("舞蹈", stored(next, 2));

		ListView days = table.findViewById(R.id.left_menu);
		// Tuesday has nothing saved, so the fields clear. Going back to Monday refills them from
		// what was saved.
		days.performItemClick(days.getChildAt(1), 1, 1);
		assertEquals("", am.getText().toString());
		days.performItemClick(days.getChildAt(0), 0, 0);
		assertEquals("英语", am.getText().toString());
		assertEquals("舞蹈", pm.getText().toString());
	}
}
