/*
 * Exercises the roll-call sign-in screen under Robolectric against the in-memory SchoolServer. It
 * loads a signed-in teacher's students into the grid and checks that pressing the button with
 * nobody chosen is refused without any request. It then signs two students in and checks the
 * server records, the toast and the sign-out tab. The finally block puts both students back to
 * safeType 0, so anything that reads the same in-memory table afterwards sees the starting values.
 */
package com.normero.teacher.activity;

import static com.normero.teacher.AppTestSupport.requests;
import static com.normero.teacher.AppTestSupport.server;
import static com.normero.teacher.AppTestSupport.signIn;
import static com.normero.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.normero.teacher.R;
import com.normero.teacher.model.Student;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import schoolserver.SchoolServer;

/** 点名签到 */
@RunWith(RobolectricTestRunner.class)
public class SignupByNameActivityTest {
	/**
	 * The server routes this path to signIn with the comma-separated studentIds parameter.
	 */
	private static final String SAVE = "/teacher/studentHealthFile/saveMoreSchoolSafe";

	@Test
	public void twoSelectedStudentsAreSignedInAndListedOnTheSignOutTab() throws Exception {
		SchoolServer server = server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupByNameActivity.class)
				.putParcelableArrayListExtra("classList", signIn(server, "t1"));
		SignupByNameActivity activity = Robolectric.buildActivity(SignupByNameActivity.class, intent).setup().get();
		GridView grid = activity.findViewById(R.id.children_grid);
		assertTrue(waitFor(() -> grid.getChildCount() == 6));

		int before = requests(server, SAVE);
		activity.findViewById(R.id.btn_more).performClick();
		// This text ends in a full-width '！', which the server's own refusal "请选择学生" lacks, and
		// the unchanged request count below confirms that no call was made.
		assertEquals("请选择学生！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, requests(server, SAVE));

		try {
			// The first two cells are expected to hold students 101 and 102, which are checked
			// after the sign-in.
			grid.getChildAt(0).findViewById(R.id.full_layout).performClick();
			grid.getChildAt(1).findViewById(R.id.full_layout).performClick();
			activity.findViewById(R.id.btn_more).performClick();
			// With safeType "1" and more than one student, signIn answers count + "名学生" + "签到成功",
			// so two students give this exact text.
			assertTrue(waitFor(() -> "2名学生签到成功".equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(1, safeType(server, "101"));
			assertEquals(1, safeType(server, "102"));

			// Waiting for the adapter's first item to show safeType 1 makes the tab switch act on
			// refreshed data.
			assertTrue(waitFor(() -> ((Student) grid.getAdapter().getItem(0)).safeType == 1));
			activity.findViewById(R.id.tab_rb_signout).performClick();
			assertEquals(2, grid.getAdapter().getCount());
			assertEquals("101", ((Student) grid.getAdapter().getItem(0)).id);
			assertEquals("102", ((Student) grid.getAdapter().getItem(1)).id);
		} finally {
			// table() and the request handler lock on the server instance, so writing under the
			// same lock keeps these puts from racing a request thread.
			synchronized (server) {
				for (Map<String, Object> s : server.table("students")) {
					if ("101".equals(s.get("id")) || "102".equals(s.get("id"))) {
						s.put("safeType", 0);
					}
				}
			}
		}
	}

	/**
	 * Returns -1 when no row has the id, so a missing student fails the assertEquals instead of
	 * throwing. The value is read as Number because seeded rows hold Long and signIn stores
	 * Integer.
	 */
	private static int safeType(SchoolServer server, String id) {
		synchronized (server) {
			for (Map<String, Object> s : server.table("students")) {
				if (id.equals(s.get("id"))) {
					return ((Number) s.get("safeType")).intValue();
				}
			}
		}
		return -1;
	}
}
