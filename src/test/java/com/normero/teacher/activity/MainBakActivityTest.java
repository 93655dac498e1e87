/*
 * Drives the sign-in screen and the main screen against the shared SchoolServer, checking both
 * what the screens show and what the server's tables and preferences end up holding. Each test
 * starts from openMain, which signs in through LoginActivity and builds MainBakActivity from the
 * intent that login started. It keeps the controller so a test can later recreate or destroy the
 * screen. Expected counts such as the unread badge are read from the server's rows, not
 * hard-coded. Tests that change a row (a notice's readers, a teacher's photo or background) put
 * the old value back in a finally block under the server's lock, so later tests see the data
 * unchanged.
 */
package com.normero.teacher.activity;

import static com.normero.teacher.AppTestSupport.lastRequest;
import static com.normero.teacher.AppTestSupport.requests;
import static com.normero.teacher.AppTestSupport.server;
import static com.normero.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.teacher.R;
import com.normero.teacher.model.SchoolNotice;
import com.normero.teacher.model.Student;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** Sign-in, the main screen with its four tabs, and the home page photo. */
@RunWith(RobolectricTestRunner.class)
public class MainBakActivityTest {
	/**
	 * Every read or write of this server's tables below happens inside synchronized (server), so a
	 * test never touches a table while another block holding the same lock is running.
	 */
	private final SchoolServer server = server();
	/**
	 * The application's preference store. Sign-in is verified through the keys it writes, and the
	 * photo test reads the stored portrait path from it.
	 */
	private final IConfig config = ((GlobalApplication) RuntimeEnvironment.getApplication()).getPreferenceConfig();
	/**
	 * Set only by openMain. The background test needs it to recreate the same screen and to pause,
	 * stop and destroy it.
	 */
	private ActivityController<MainBakActivity> controller;

	/** Types into the sign-in screen and taps the button. */
	public static LoginActivity signIn(String account, String password) {
		// setupActivity runs the full create-start-resume cycle, so the fields and button exist
		// before text is typed into them.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		// The click runs the screen's own field checks and, only if they pass, sends the login
		// request. Callers inspect the returned activity for isFinishing and for the intent it
		// started.
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Signs in as teacher1 and opens the main screen the sign-in starts, its home tab shown. */
	private MainBakActivity openMain() throws Exception {
		LoginActivity login = signIn("teacher1", "123456");
		// The login screen finishes only after a successful answer. Asserting waitFor's result
		// makes a slow or failed login fail here, not later at the intent lookup.
		assertTrue(waitFor(login::isFinishing));
		// Building MainBakActivity from the very intent the login started keeps whatever extras
		// the login put on it, so the screen starts as it does in the app.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainBakActivity.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainBakActivity.class, next).setup();
		MainBakActivity main = controller.get();
		// The home tab's menu grid may be added after setup, so the test waits for it before
		// handing the screen back.
		assertTrue(waitFor(() -> main.findViewById(R.id.pager_grid) != null));
		return main;
	}

	/**
	 * Counts the notices of school s1 whose readBy list lacks t1, the rule the notice badge is
	 * checked against. For example, three s1 notices with readBy [], [t1] and [] give 2.
	 */
	private int unreadNotices() {
		synchronized (server) {
			int n = 0;
			for (Map<String, Object> notice : server.table("notices")) {
				n += "s1".equals(notice.get("schoolId")) && !((List<?>) notice.get("readBy")).contains("t1") ? 1 : 0;
			}
			return n;
		}
	}

	/**
	 * Depth-first walk that collects the view itself and every descendant with the given id, in
	 * child order, so the result follows the on-screen order of the menu. The found list is both
	 * the accumulator and the return value.
	 */
	private static List<TextView> texts(View view, int id, List<TextView> found) {
		if (view.getId() == id) {
			found.add((TextView) view);
		}
		// The instanceof test sits in the loop condition, so leaf views run no iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), id, found);
		}
		return found;
	}

	@Test
	public void signInStoresTheProfileAndRefusesAWrongPasswordOrAnEmptyField() throws Exception {
		// Counts login requests first, so the empty-password attempt can be shown to have sent
		// nothing.
		int before = requests(server, "/teacher/login");
		LoginActivity empty = signIn("teacher1", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertEquals(before, requests(server, "/teacher/login"));

		// A wrong password does reach the server; the refusal arrives as a toast, which is why
		// this step waits rather than asserting at once.
		LoginActivity wrong = signIn("teacher1", "000000");
		assertTrue(waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		// Neither refused attempt may close its sign-in screen.
		assertFalse(wrong.isFinishing());
		assertFalse(empty.isFinishing());

		// Only the successful login opens the main screen; the checks below read what it recorded.
		openMain();
		// The server's record of the last login request carries a tls entry, and it must be true.
		assertEquals(true, lastRequest(server, "/teacher/login").get("tls"));
		// The profile from the login answer is persisted field by field, and the password entered
		// is saved as well.
		assertEquals("t1", config.getString("teacherId", ""));
		assertEquals("王老师", config.getString("teacherPetName", ""));
		assertEquals("王丽", config.getString("teacherRealName", ""));
		assertEquals("阳光幼儿园", config.getString("schoolName", ""));
		assertEquals("s1", config.getString("schoolId", ""));
		assertEquals("123456", config.getString("password", ""));
	}

	@Test
	public void homeTabShowsTheTeacherAndTheMenuTheNoticeBadgeAndTheSettings() throws Exception {
		MainBakActivity main = openMain();
		assertEquals("王老师", ((TextView) main.findViewById(R.id.name)).getText().toString());
		assertEquals("阳光幼儿园", ((TextView) main.findViewById(R.id.tv_sch_name)).getText().toString());
		// Collects every menu label under the grid; texts keeps view order, so the list below must
		// match the menu's order exactly.
		List<TextView> menu = texts(main.findViewById(R.id.pager_grid), R.id.menu_name, new ArrayList<TextView>());
		List<String> names = new ArrayList<String>();
		for (TextView t : menu) {
			names.add(t.getText().toString());
		}
		assertEquals(List.of("发送动态", "日评", "点名签到", "扫码签到", "亲子作业", "查看留言", "课程表", "成长档案"), names);
		((View) menu.get(6).getParent()).performClick();
		Intent course = shadowOf(main).getNextStartedActivity();
		assertEquals(CurriculumNewActivity.class.getName(), course.getComponent().getClassName());
		// The timetable screen receives the signed-in teacher's class list, which holds two
		// classes here.
		assertEquals(2, course.getParcelableArrayListExtra("classList").size());

		// The badge's number must equal the unread count worked out from the server rows, not a
		// fixed figure.
		assertEquals(String.valueOf(unreadNotices()), main.getBadgeViewOnNotice().getText().toString());
		assertEquals(View.VISIBLE, main.getBadgeViewOnNotice().getVisibility());
		// the badged tab keeps its cell, like its neighbours, with the badge at its top right
		View home = main.findViewById(R.id.tab_home), notice = main.findViewById(R.id.tab_notice), badge = main.getBadgeViewOnNotice();
		// Window coordinates let the two tabs be compared by vertical position. Equal size and
		// equal y mean the badge did not push its tab out of line.
		int[] homeAt = new int[2], noticeAt = new int[2];
		home.getLocationInWindow(homeAt);
		notice.getLocationInWindow(noticeAt);
		assertEquals(home.getWidth(), notice.getWidth());
		assertEquals(home.getHeight(), notice.getHeight());
		assertEquals(homeAt[1], noticeAt[1]);
		assertEquals(notice.getRight(), badge.getRight());
		assertEquals(notice.getTop(), badge.getTop());
		// 查看留言 shows t1's three unread parents' messages at its icon's top right
		ViewGroup msgIcon = (ViewGroup) ((ViewGroup) menu.get(5).getParent()).getChildAt(0);
		View icon = msgIcon.getChildAt(0);
		TextView msgBadge = (TextView) msgIcon.getChildAt(1);
		assertEquals(View.VISIBLE, msgBadge.getVisibility());
		assertEquals("3", msgBadge.getText().toString());
		assertEquals(icon.getRight(), msgBadge.getRight());
		assertEquals(icon.getTop(), msgBadge.getTop());

		// The settings dialog's items 0, 1 and 2 must open these three screens in this order.
		Class<?>[] settings = { ChangePassWordActivity.class, FeedBackActivity.class, SwitchUserActivity.class };
		for (int i = 0; i < settings.length; i++) {
			// The dialog is opened anew on each pass, and item i of the latest dialog is clicked.
			main.findViewById(R.id.btn_settings).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals(settings[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void noticesLoadMoreAndAnOpenedUnreadOneIsMarkedReadAndLowersTheBadge() throws Exception {
		MainBakActivity main = openMain();
		int unread = unreadNotices();
		main.findViewById(R.id.tab_notice).performClick();
		// The first page holds ten notices; the list has two rows besides them.
		assertTrue(waitFor(() -> main.findViewById(R.id.noticeList) != null
				&& ((ListView) main.findViewById(R.id.noticeList)).getAdapter().getCount() == 10 + 2));
		ListView list = (ListView) main.findViewById(R.id.noticeList);
		// Selecting position 10 scrolls the list to its end, which must load the next page: five
		// more notices, giving 15 + 2 rows.
		list.setSelection(10);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 15 + 2));

		// Position 0 is not a notice, so the search starts at 1. It assumes at least one loaded
		// notice is still unread.
		int position = 1;
		while (((SchoolNotice) list.getItemAtPosition(position)).isRead) {
			position++;
		}
		SchoolNotice notice = (SchoolNotice) list.getItemAtPosition(position);
		try {
			// Only the position matters to the click handler's choice of notice; the first child
			// is passed as the clicked view.
			list.performItemClick(list.getChildAt(0), position, position);
			Intent detail = shadowOf(main).getNextStartedActivity();
			assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
			// Opening an unread notice must mark it read on the server first, and then the badge
			// must drop by one to match.
			assertTrue(waitFor(() -> unreadNotices() == unread - 1));
			assertTrue(waitFor(() -> String.valueOf(unread - 1).equals(main.getBadgeViewOnNotice().getText().toString())));

			// The detail screen is built from the intent the list started, so its title and
			// content must come from that intent or from what it loads.
			NoticeDetailActivity shown = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
			assertEquals(notice.title, ((TextView) shown.findViewById(R.id.tv_notice_title)).getText().toString());
			assertEquals(notice.detailedContent, ((TextView) shown.findViewById(R.id.tv_notice_content)).getText().toString());
		} finally {
			// Removes t1 from the opened notice's readers again, so it counts as unread for later
			// tests. The notice variable is assigned before the try, so it is never null here.
			synchronized (server) {
				for (Map<String, Object> n : server.table("notices")) {
					if (notice.id.equals(n.get("id"))) {
						((List<?>) n.get("readBy")).remove("t1");
					}
				}
			}
		}
	}

	@Test
	public void contactsAreGroupedUnderPinyinInitialsAndTheLearningCornerShowsTheServersItems() throws Exception {
		MainBakActivity main = openMain();
		main.findViewById(R.id.tab_contacts).performClick();
		// The contacts tab lists ten students once loaded.
		assertTrue(waitFor(() -> main.findViewById(R.id.contackList) != null
				&& ((ListView) main.findViewById(R.id.contackList)).getAdapter().getCount() == 10));
		ListView contacts = (ListView) main.findViewById(R.id.contackList);
		// Concatenates each student's initial and compares the string with its sorted copy, which
		// holds only when the list is ordered by initial. For example, "ALZ" sorts to itself,
		// while "ZA" would become "AZ" and fail.
		String letters = "";
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			Student student = (Student) contacts.getItemAtPosition(i);
			letters += student.firstletter;
			if ("张小明".equals(student.name)) {
				assertEquals("Z", student.firstletter);
			}
		}
		char[] sorted = letters.toCharArray();
		java.util.Arrays.sort(sorted);
		assertEquals(new String(sorted), letters);
		// The first row carries a header whose letter must be the first student's initial.
		assertEquals(letters.substring(0, 1), texts(contacts.getChildAt(0), R.id.tv_header_letter, new ArrayList<TextView>()).get(0).getText().toString());

		main.findViewById(R.id.tab_learning).performClick();
		int items;
		synchronized (server) {
			// The expected grid size is the row count of the server's corner table, read under the
			// lock.
			items = server.table("corner").size();
		}
		assertTrue(waitFor(() -> main.findViewById(R.id.corners_gridview) != null
				&& ((GridView) main.findViewById(R.id.corners_gridview)).getAdapter().getCount() == items));
	}

	@Test
	public void aPickedAndCroppedPhotoIsUploadedAndShown() throws Exception {
		// External storage is reported as mounted, so the screen has somewhere to put the cropped
		// file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainBakActivity main = openMain();
		Object oldPhoto;
		synchronized (server) {
			// The current photo URL is kept so the finally block can restore it.
			oldPhoto = server.table("teachers").get(0).get("teacherHeadphotoImgUrl");
		}
		try {
			main.findViewById(R.id.avatar).performClick();
			// Item 0 of the avatar dialog starts the picker for a result.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
			File picked = File.createTempFile("picked", ".png");
			// A 30 x 40 PNG stands as the picked image, and its file Uri comes back as the
			// picker's answer.
			Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
			shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

			// The screen then asks for a crop and names the output file through EXTRA_OUTPUT. No
			// crop program runs here, so the test writes the cropped image there itself.
			IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(cropped));
			// The crop answer carries no data, so the screen has to read back the output path it
			// chose.
			shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);

			assertTrue(waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast())));
			// The portrait path saved in preferences must equal the URL stored for the teacher on
			// the server.
			String stored = config.getString("LOCAL_PROTRAIT_PATH", "");
			synchronized (server) {
				assertEquals(stored, server.table("teachers").get(0).get("teacherHeadphotoImgUrl"));
			}
			// Removing the "/upload/" prefix maps the URL onto the server's data folder; for
			// example, "/upload/a.png" becomes dataDir/a.png. Equal lengths show that the cropped
			// file is what was uploaded.
			assertTrue(new File(server.dataDir, stored.substring("/upload/".length())).length() == cropped.length());
			assertTrue(((ImageView) main.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
		} finally {
			synchronized (server) {
				server.table("teachers").get(0).put("teacherHeadphotoImgUrl", oldPhoto);
			}
		}
	}

	@Test
	public void aBackgroundTakenAndCroppedWhileTheScreenIsRebuiltIsStoredAfterTheScreenIsLeft() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the media provider double from SendDynamicActivityTest under MediaStore's
		// authority, so the camera output Uri the screen creates can be looked up in
		// DeviceMedia.scanned.
		Robolectric.setupContentProvider(SendDynamicActivityTest.DeviceMedia.class, MediaStore.AUTHORITY);
		MainBakActivity main = openMain();
		Object oldBackground;
		synchronized (server) {
			oldBackground = server.table("teachers").get(0).get("teacherBackgroundImgUrl");
		}
		try {
			main.findViewById(R.id.click2change_bg).performClick();
			// Item 1 of the background dialog starts the camera for a result.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
			String photo = SendDynamicActivityTest.DeviceMedia.scanned.get(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
			Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
			// The screen is recreated before the camera answers. The new instance must still know
			// where the photo was saved, since the answer carries no data.
			MainBakActivity rebuilt = controller.recreate().get(); // while the camera is in front
			shadowOf(rebuilt).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);

			IntentForResult crop = shadowOf(rebuilt).getNextStartedActivityForResult();
			// The crop must be fed the photo file that the camera was asked to write.
			assertEquals(photo, crop.intent.getData().getPath());
			File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(cropped));
			// A second recreate while the crop is in front: the output path must also survive
			// rebuilding.
			rebuilt = controller.recreate().get(); // while the crop program is in front
			synchronized (server) { // the answer comes after the teacher has left the main screen
				shadowOf(rebuilt).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);
				// The screen is destroyed while the lock is still held. The success toast and the
				// stored background must therefore come from work that outlives the screen.
				controller.pause().stop().destroy();
			}
			assertTrue(waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast())));
			synchronized (server) {
				String stored = (String) server.table("teachers").get(0).get("teacherBackgroundImgUrl");
				// The stored file's length must match the cropped file, which shows the cropped
				// image, not the raw photo, was uploaded.
				assertEquals(cropped.length(), new File(server.dataDir, stored.substring("/upload/".length())).length());
			}
		} finally {
			synchronized (server) {
				server.table("teachers").get(0).put("teacherBackgroundImgUrl", oldBackground);
			}
		}
	}
}
