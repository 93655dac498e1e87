/*
 * Tests the parent-child task list, a task's detail screen and the publish screen, and also
 * provides static helpers that SeeMsgTest imports. Before each test the tasks table is copied, and
 * after it the rows are put back. A publish test adds rows, so without this later tests would see
 * extra tasks. The open helper starts a screen with the class list returned by signIn, as the home
 * menu would. The row helper scrolls a list until a position is on screen and returns that child
 * view. The text helpers read a TextView's string by id.
 */
package com.normero.teacher.activity;

import static com.normero.teacher.AppTestSupport.requests;
import static com.normero.teacher.AppTestSupport.server;
import static com.normero.teacher.AppTestSupport.signIn;
import static com.normero.teacher.AppTestSupport.waitFor;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.normero.teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/** Parent-child tasks: the list, a task's details, publishing a task. */
@RunWith(RobolectricTestRunner.class)
public class ParentChildTaskTest {
	/**
	 * Assigned in keepTasks, so each test and its restore step use the same server instance.
	 */
	private SchoolServer server;
	private List<Map<String, Object>> saved;

	@Before
	public void keepTasks() {
		server = server();
		// The snapshot is taken before any test step runs, and restoreTasks writes it back.
		saved = copy(server, "tasks");
	}

	@After
	public void restoreTasks() {
		restore(server, "tasks", saved);
	}

	/**
	 * Copies each row into a new LinkedHashMap, keeping column order. Values inside a row, such as
	 * lists, are the same objects as before, so changing one in place is not undone by restore.
	 */
	static List<Map<String, Object>> copy(SchoolServer server, String table) {
		synchronized (server) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : server.table(table)) {
				rows.add(new LinkedHashMap<String, Object>(row));
			}
			return rows;
		}
	}

	/**
	 * Clears and refills the server's own list object rather than replacing it, so anything
	 * holding that list sees the restored rows. This is done under the same lock as other table
	 * access.
	 */
	static void restore(SchoolServer server, String table, List<Map<String, Object>> rows) {
		synchronized (server) {
			server.table(table).clear();
			server.table(table).addAll(rows);
		}
	}

	/** A screen started as the home menu starts it. */
	static <T extends Activity> T open(Class<T> screen, SchoolServer server, String teacherId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// The class list comes from signing the teacher in against the server, the same list the
		// home menu passes on.
		intent.putParcelableArrayListExtra("classList", signIn(server, teacherId));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Scrolls the list to a position (header included) and returns that row. */
	static View row(ListView list, int position) throws Exception {
		// setSelection only asks for a scroll, so the next line waits until the position falls
		// between the first and last visible rows.
		list.setSelection(position);
		assertTrue(waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition()));
		// A ListView's children are only its visible rows, so the child index is the position
		// minus the first visible position. For example, with first visible 8, position 10 is
		// child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** waitFor with the main looper's clock running on (Volley's image loader hands pictures over 100 ms late). */
	static boolean waitLate(Callable<Boolean> condition) throws Exception {
		// Each check first advances the main looper's clock by 100 ms. Work posted with a delay,
		// such as a loaded picture, can then arrive while the condition is being polled.
		return waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void tasksLoadPageByPageAndOpenTheirDetails() throws Exception {
		ParentChildTaskActivity activity = open(ParentChildTaskActivity.class, server, "t1");
		ListView list = (ListView) activity.findViewById(R.id.lv_parent_child_task);
		// the first page: t1's ten newest tasks (the header and the footer make two rows more)
		assertTrue(waitFor(() -> list.getCount() == 12));
		assertEquals("做一次家务", text(row(list, 1), R.id.tv_task_title));
		// the last row shows the footer: the second page
		row(list, 10);
		assertTrue(waitFor(() -> list.getCount() == 14));
		// Rows count from the header at 0, so row 12 is the twelfth and last task, with the footer
		// at 13.
		View last = row(list, 12);
		assertEquals("认识春天", text(last, R.id.tv_task_title));
		assertEquals("中二班", text(last, R.id.tv_class_name));

		list.performItemClick(last, 12, 12);
		// The detail screen is built from the intent the list started when the row was clicked.
		Activity info = Robolectric.buildActivity(ParentChildTaskInfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("认识春天", text(info, R.id.tv_taskTitle));
		assertEquals("请家长和孩子一起完成“认识春天”，并拍照记录。", text(info, R.id.tv_taskDetail));
		ImageView picture = (ImageView) info.findViewById(R.id.iv_picture);
		// the task's picture from the server (8 x 8), in place of the default picture
		assertTrue(waitLate(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 8));
	}

	/**
	 * Activity form of text: searches the whole window, from the decor view down.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void aPublishedTaskIsStoredAndListedAfterTheRefresh() throws Exception {
		// Mounted storage lets the publish screen write the cropped picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ParentChildTaskActivity tasks = open(ParentChildTaskActivity.class, server, "t1");
		ListView list = (ListView) tasks.findViewById(R.id.lv_parent_child_task);
		assertTrue(waitFor(() -> list.getCount() == 12));
		// On the list screen this button opens the publish screen; on the publish screen the same
		// id is the publish button.
		tasks.findViewById(R.id.btn_more_layout).performClick();
		PublishJobActivity publish = Robolectric.buildActivity(PublishJobActivity.class, shadowOf(tasks).getNextStartedActivity()).setup().get();

		// the class: 中二班, ticked in the popup
		publish.findViewById(R.id.iv_addClass).performClick();
		AlertDialog classes = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 in the dialog is the second class. The positive button confirms the choice, and
		// idle runs the posted work that updates the class label.
		shadowOf(classes).clickOnItem(1);
		classes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("中二班", text(publish, R.id.tv_classStr));

		// no title: refused, nothing sent
		((EditText) publish.findViewById(R.id.et_content)).setText("带孩子去公园找一找春天的花。");
		// The request count is taken before the tap, so a missing title can be shown to stop the
		// publish before anything is sent.
		int sent = requests(server, "/teacher/studentHomework/saveStudentHomework");
		publish.findViewById(R.id.btn_more_layout).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, requests(server, "/teacher/studentHomework/saveStudentHomework"));
		((EditText) publish.findViewById(R.id.et_title)).setText("寻找春天");

		// a picture from the picker, then cut by the crop program
		publish.findViewById(R.id.iv_add_picture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File picked = File.createTempFile("picked", ".png");
		// The picked file and the cropped output are filled from two different stub images. If the
		// picked file were uploaded instead of the crop, the byte comparison below would fail.
		Files.copy(Paths.get("stubs/server/files/upload/pic1.png"), picked.toPath(), REPLACE_EXISTING);
		IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
		shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(Paths.get("stubs/server/files/upload/pic2.png"), cropped.toPath(), REPLACE_EXISTING);
		shadowOf(publish).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// then a jpg picked and its crop cancelled: the cropped png stays the one sent
		publish.findViewById(R.id.iv_add_picture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		picker = shadowOf(publish).getNextStartedActivityForResult();
		// A second pick, a jpg, starts another crop that is cancelled. The cropped png from the
		// first pick must stay the picture that is sent.
		shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("other", ".jpg"))));
		IntentForResult cancelled = shadowOf(publish).getNextStartedActivityForResult();
		shadowOf(publish).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);

		// 发布, then "发送给家长" in the menu
		publish.findViewById(R.id.btn_more_layout).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_toParents).performClick();
		assertTrue(waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast())));
		// The new task must be the table's first row.
		Map<String, Object> task = server.table("tasks").get(0);
		assertEquals("寻找春天", task.get("title"));
		assertEquals("带孩子去公园找一找春天的花。", task.get("homeworkcontent"));
		// c2 is the id of the class ticked earlier, and sendobject "0" is what the send-to-parents
		// choice records.
		assertEquals("c2", task.get("classgradeid"));
		assertEquals("0", task.get("sendobject"));
		assertEquals("王丽", task.get("publisher"));
		// The uploaded picture's bytes must equal the cropped file's bytes exactly, not only its
		// length.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()),
				Files.readAllBytes(new File(server.dataDir, ((String) task.get("imgurl")).substring("/upload/".length())).toPath()));

		// the refresh broadcast: the new task heads the list
		assertTrue(waitFor(() -> list.getCount() == 13));
		assertEquals("寻找春天", text(row(list, 1), R.id.tv_task_title));
	}
}
