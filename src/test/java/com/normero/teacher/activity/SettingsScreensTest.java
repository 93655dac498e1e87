/*
 * Checks the password, feedback and switch-user screens against the test school server, watching
 * both toasts and server tables. Each test instance gets the server from server(). Request
 * counters taken before an action show when a check on the phone stops a request from being made.
 */
package com.normero.teacher.activity;

import static com.normero.teacher.AppTestSupport.lastRequest;
import static com.normero.teacher.AppTestSupport.requests;
import static com.normero.teacher.AppTestSupport.server;
import static com.normero.teacher.AppTestSupport.signIn;
import static com.normero.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.normero.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** The three screens the main screen's settings button opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private final SchoolServer server = server();

	/**
	 * The old password and two new entries are filled in before sure is clicked, so each call is
	 * one full attempt.
	 */
	private static void type(ChangePassWordActivity screen, String old, String newPas, String sure) {
		((EditText) screen.findViewById(R.id.et_old_pas)).setText(old);
		((EditText) screen.findViewById(R.id.et_new_pas)).setText(newPas);
		((EditText) screen.findViewById(R.id.et_sure_newPas)).setText(sure);
		screen.findViewById(R.id.btn_sure).performClick();
	}

	@Test
	public void changedPasswordIsCheckedThenStoredAndTheOldOneNoLongerSignsIn() throws Exception {
		signIn(server, "t2");
		ChangePassWordActivity screen = Robolectric.setupActivity(ChangePassWordActivity.class);
		int before = requests(server, "/teacher/updatePassword");
		// A mismatched confirmation, then a three-character password, are each refused on the
		// phone, and the unchanged counter shows that neither reached the server.
		type(screen, "654321", "abcdefg", "abcdefh");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(screen, "654321", "abc", "abc");
		assertEquals("密码长度为6至20个字符", ShadowToast.getTextOfLatestToast());
		assertEquals(before, requests(server, "/teacher/updatePassword"));
		try {
			type(screen, "654321", "abcdefg", "abcdefg");
			assertTrue(waitFor(() -> "修改成功...".equals(ShadowToast.getTextOfLatestToast())));
			// The stored request must carry tls set to true.
			assertEquals(true, lastRequest(server, "/teacher/updatePassword").get("tls"));
			// The old password is then refused and the new one signs in.
			LoginActivity old = MainBakActivityTest.signIn("teacher2", "654321");
			assertTrue(waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
			LoginActivity renewed = MainBakActivityTest.signIn("teacher2", "abcdefg");
			assertTrue(waitFor(renewed::isFinishing));
		} finally {
			synchronized (server) {
				// The finally block restores the second teacher's password, so tests that sign in
				// as teacher2 still work.
				server.table("teachers").get(1).put("password", "654321");
			}
		}
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndStoredWithTheServersMessage() throws Exception {
		FeedBackActivity screen = Robolectric.setupActivity(FeedBackActivity.class);
		int before = requests(server, "/common/saveSuggestion");
		// An empty submit only shows a toast. Once text is entered, the newest suggestions row
		// must hold it.
		screen.findViewById(R.id.btn_more).performClick();
		assertEquals("反馈内容为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, requests(server, "/common/saveSuggestion"));
		((EditText) screen.findViewById(R.id.et_feedback)).setText("希望增加作业提醒");
		screen.findViewById(R.id.btn_more).performClick();
		assertTrue(waitFor(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast())));
		synchronized (server) {
			List<Map<String, Object>> suggestions = server.table("suggestions");
			assertEquals("希望增加作业提醒", suggestions.get(suggestions.size() - 1).get("content"));
		}
	}

	@Test
	public void confirmingTheSwitchOpensTheMainScreen() {
		SwitchUserActivity screen = Robolectric.setupActivity(SwitchUserActivity.class);
		GridView grid = (GridView) screen.findViewById(R.id.gv_switch_user);
		// The second grid item is chosen and the dialog confirmed, and the next started activity
		// is checked to be the main screen.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainBakActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
