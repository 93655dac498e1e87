/*
 * Walks the growth-record screens for teacher t1's class against the local server: the class's
 * children grid, one child's paged record list, and a record's detail with comments, pictures,
 * voice and video. openRecords opens the grid, taps the first child and waits for the first page
 * of ten records. openDetail taps a row and builds the DynamicDetailActivity it started. next
 * checks that each started intent names the expected screen. The constructor copies the comments
 * table before each test, and restoreComments puts it back afterwards, because the detail test
 * adds comments.
 */
package com.normero.teacher.activity;

import static com.normero.teacher.AppTestSupport.requests;
import static com.normero.teacher.AppTestSupport.server;
import static com.normero.teacher.AppTestSupport.signIn;
import static com.normero.teacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.normero.android.devlib.utils.ExternalOverFroyoUtils;
import com.normero.android.devlib.widget.pagelist.RefreshLoadMoreListView;
import com.normero.teacher.R;
import com.normero.teacher.model.Student;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** Growth records: a class's children, a child's records (student 101: r12 voice, r11 video, r7 three pictures), a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class GrowingRecordTest {
	/**
	 * One server handle per test instance; assertions read its tables while holding its lock.
	 */
	private final SchoolServer server = server();
	private final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();

	public GrowingRecordTest() {
		synchronized (server) {
			for (Map<String, Object> c : server.table("comments")) {
				comments.add(new LinkedHashMap<String, Object>(c));
			}
		}
	}

	@After
	public void restoreComments() {
		synchronized (server) {
			// The same list is refilled in place, so the server keeps using the list it holds.
			server.table("comments").clear();
			server.table("comments").addAll(comments);
		}
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the tap started a different screen than the one expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static View row(ListAdapter adapter, int position) {
		// With a null convertView and parent, the adapter inflates a fresh row that shows the
		// current data.
		return adapter.getView(position, null, null);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The class list of teacher t1, then 张小明 (101) tapped; his first page of records loaded. */
	private GrowingRecordDetailActivity openRecords() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrowingRecordActivity.class).putParcelableArrayListExtra("classList", signIn(server, "t1"));
		GrowingRecordActivity classes = Robolectric.buildActivity(GrowingRecordActivity.class, intent).setup().get();
		GridView children = classes.findViewById(R.id.children_grid_view);
		// t1's class has six children, and the title shows the class name.
		assertTrue(waitFor(() -> children.getAdapter().getCount() == 6));
		assertEquals("大一班", text(classes.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("张小明", text(row(children.getAdapter(), 0), R.id.tv_child_name));
		children.performItemClick(row(children.getAdapter(), 0), 0, 0);
		GrowingRecordDetailActivity records = next(classes, GrowingRecordDetailActivity.class);
		// Records come in pages of ten, so the first page fills positions 0 to 9.
		assertTrue(waitFor(() -> news(records).getCount() == 10));
		return records;
	}

	private static ListAdapter news(GrowingRecordDetailActivity records) {
		ListView list = records.findViewById(R.id.content_list_view);
		// The ListView wraps its adapter because of header views. Unwrapping it gives positions
		// that count records only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The record shown in that row, opened by a tap. */
	private static DynamicDetailActivity openDetail(GrowingRecordDetailActivity records, int position) {
		row(news(records), position).performClick();
		return next(records, DynamicDetailActivity.class);
	}

	@Test
	public void childsRecordsLoadNewestFirstWithMoreOnScrollingAndCallAndAdd() throws Exception {
		GrowingRecordDetailActivity records = openRecords();
		assertEquals("张小明", text(records.getWindow().getDecorView(), R.id.tv_baby_name));
		// Newest first: position 0 holds record 12 and position 9 holds record 3, leaving records
		// 2 and 1 for the second page.
		assertEquals("小明今天表现很棒(12)", text(row(news(records), 0), R.id.comments));
		assertEquals("小明今天表现很棒(3)", text(row(news(records), 9), R.id.comments));

		RefreshLoadMoreListView list = records.findViewById(R.id.content_list_view);
		list.setSelection(10); // the last row (after the header): the next frame lays it out
		// Advancing the clock runs the layout that reaches the last row, which loads the next
		// page; its two records bring the count to 12.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(waitFor(() -> news(records).getCount() == 12));
		assertEquals("小明今天表现很棒(1)", text(row(news(records), 11), R.id.comments));
		// a pull shows the first page again, and scrolling down brings the second page back
		SeeMsgTest.pull(list);
		// The count drops back to 10 because the refresh replaces both pages with the first one.
		assertTrue(waitFor(() -> news(records).getCount() == 10));
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(waitFor(() -> news(records).getCount() == 12));

		records.findViewById(R.id.btn_call_phone).performClick();
		// The call button opens a popup showing the child's number; its own call button starts an
		// intent with that number as a tel: URI.
		PopupWindow call = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("13800130101", text(call.getContentView(), R.id.tv_pop_tel_no));
		call.getContentView().findViewById(R.id.btn_call).performClick();
		assertEquals("tel:13800130101", shadowOf(records).getNextStartedActivity().getDataString());

		records.findViewById(R.id.btn_more_layout).performClick();
		// The add button opens SendDynamicActivity for this child and passes both the id and the
		// Student object.
		Intent add = next(records, SendDynamicActivity.class).getIntent();
		assertEquals("101", add.getStringExtra("studentId"));
		assertEquals("张小明", ((Student) add.getParcelableExtra("student")).name);
	}

	@Test
	public void recordDetailListsSendsCommentsAndPlaysTheDownloadedVoice() throws Exception {
		// Without extras the detail screen shows a parameter-error toast and finishes.
		DynamicDetailActivity none = Robolectric.buildActivity(DynamicDetailActivity.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals("参数错误！", ShadowToast.getTextOfLatestToast());

		GrowingRecordDetailActivity records = openRecords();
		// a voice in the list that cannot be opened only says so
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://www.server.example/upload/voice2.aac"), new IOException("unreachable"));
		// ShadowMediaPlayer throws the registered IOException when that source is set, so tapping
		// the row's voice only shows the failure toast.
		row(news(records), 0).findViewById(R.id.sound).performClick();
		assertEquals("音频播放失败", ShadowToast.getTextOfLatestToast());
		// Record r12 starts with two comments.
		assertEquals("2", text(row(news(records), 0), R.id.comments_num));
		DynamicDetailActivity detail = openDetail(records, 0);
		TextView count = detail.findViewById(R.id.tv_comment_num);
		ListView remarks = detail.findViewById(R.id.lv_dynamic_comment);
		assertTrue(waitFor(() -> remarks.getAdapter().getCount() == 2));
		assertEquals("评论 (2)", count.getText().toString());
		assertEquals("谢谢老师的用心记录！", text(row(remarks.getAdapter(), 0), R.id.tv_remark_content));

		// An empty message is stopped before any request: the comment request count stays the
		// same.
		int sent = requests(server, "/family/reportViewed/comment");
		detail.findViewById(R.id.btn_send_msg).performClick();
		assertEquals("您还没有输入任何内容！", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, requests(server, "/family/reportViewed/comment"));

		EditText input = detail.findViewById(R.id.et_send_msg);
		input.setText("小明这周进步很大");
		detail.findViewById(R.id.btn_send_msg).performClick();
		// Each successful send raises the header count and adds the comment at the end of the
		// list. The records screen's count for the row follows, going from 2 to 3.
		assertTrue(waitFor(() -> "评论 (3)".equals(count.getText().toString())));
		assertEquals("小明这周进步很大", text(row(remarks.getAdapter(), 2), R.id.tv_remark_content));
		assertEquals("3", text(row(news(records), 0), R.id.comments_num));

		remarks.performItemClick(row(remarks.getAdapter(), 0), 0, 0); // the mother's comment: a reply to it
		// Tapping a comment makes the next send a reply to it, which shows as the input's hint.
		assertEquals("回复 张小明妈妈", input.getHint().toString());
		input.setText("谢谢配合");
		detail.findViewById(R.id.btn_send_msg).performClick();
		assertTrue(waitFor(() -> "评论 (4)".equals(count.getText().toString())));
		// the two sent in the same minute stay in the order they were sent
		assertEquals("谢谢配合", text(row(remarks.getAdapter(), 3), R.id.tv_remark_content));
		input.setText("继续加油"); // after the reply, a plain comment again
		detail.findViewById(R.id.btn_send_msg).performClick();
		assertTrue(waitFor(() -> "评论 (5)".equals(count.getText().toString())));
		// The last three stored rows, as record, sender, replied-to id and content. The plain
		// comments carry -1 and the reply carries k1, so reply mode ends after one send.
		synchronized (server) {
			List<Map<String, Object>> stored = server.table("comments");
			assertEquals("r12 t1 -1 小明这周进步很大", line(stored.get(stored.size() - 3)));
			assertEquals("r12 t1 k1 谢谢配合", line(stored.get(stored.size() - 2)));
			assertEquals("r12 t1 -1 继续加油", line(stored.get(stored.size() - 1)));
		}

		String voice = "http://www.school-server.example/upload/voice2.aac";
		// Where the voice file is saved in the disk cache; the first tap plays from the URL and
		// downloads into this file.
		File cached = ExternalOverFroyoUtils.getDiskCacheDir(detail, "WindomTeacher_Voice/upload/voice2.aac");
		// The URL and the cached file are both registered as 6-second sources, so either one can
		// start on the shadow player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(6000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
		detail.findViewById(R.id.sound).performClick();
		// Waits for the full 16-byte download, then compares it byte for byte with the server's
		// file.
		assertTrue(waitFor(() -> cached.length() == 16));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/upload/voice2.aac")), Files.readAllBytes(cached.toPath()));
		// The player is read from DynamicDetailActivity's static field.
		ShadowMediaPlayer player = Shadow.extract(DynamicDetailActivity.player);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// The voice mark is hidden while playing. After 7 s of clock, past the 6-second length, it
		// shows again.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_voice_mark).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_voice_mark).getVisibility());
		detail.findViewById(R.id.sound).performClick(); // played again from the downloaded file
		shadowOf(Looper.getMainLooper()).idle();
		// The second play sets the cached path as its source instead of the URL.
		assertEquals(DataSource.toDataSource(cached.getPath()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	private static String line(Map<String, Object> comment) {
		// Joins record id, sender, replied-to id and content with spaces, so each stored comment
		// compares as one string.
		return comment.get("recordid") + " " + comment.get("senderid") + " " + comment.get("recommentid") + " " + comment.get("content");
	}

	@Test
	public void recordPictureOpensThePagerThereAndVideoDownloadsThenPlays() throws Exception {
		GrowingRecordDetailActivity records = openRecords();
		// Position 5 is record r7 (12, 11, 10, 9, 8, 7), the one with three pictures.
		DynamicDetailActivity pictures = openDetail(records, 5);
		GridView grid = pictures.findViewById(R.id.gv_pic);
		assertEquals(3, grid.getAdapter().getCount());
		// Tapping the second picture opens the pager with all three pictures, at index 1.
		row(grid.getAdapter(), 1).performClick();
		ViewPager pager = next(pictures, ViewPagerActivity.class).findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// Position 1 is record r11, the video.
		DynamicDetailActivity video = openDetail(records, 1);
		video.findViewById(R.id.iv_video).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你是否要下载该视频文件？", shadowOf(ask).getMessage().toString());
		// Accepting starts the download, and its progress dialog ends at 100.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());

		// With the video downloaded, a second tap starts PlayVideoActivity with the local file's
		// path in video_path.
		video.findViewById(R.id.iv_video).performClick();
		Intent playing = shadowOf(video).getNextStartedActivity();
		ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, playing).setup();
		PlayVideoActivity play = controller.get();
		String path = play.getIntent().getStringExtra("video_path");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/upload/video1.mp4")), Files.readAllBytes(Paths.get(path)));
		// Registers the path as a 3-second source so the shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		SurfaceView surface = play.findViewById(R.id.sv_video);
		// The fake holder never makes a surface on its own, so surface() calls each registered
		// callback to create it.
		surface(surface, true);
		shadowOf(Looper.getMainLooper()).idle();
		// The first tap pauses and the second resumes. A second of clock then carries the position
		// to at least 1000 ms.
		surface.performClick();
		assertEquals("暂停播放", ShadowToast.getTextOfLatestToast());
		surface.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// left and come back: a new surface, the old player released, the video goes on where it was
		MediaPlayer first = player(play);
		// Pause and stop, then the surface is destroyed; start and resume, then a new surface is
		// created: the order of leaving the screen and coming back.
		controller.pause().stop();
		surface(surface, false);
		controller.start().resume();
		surface(surface, true);
		shadowOf(Looper.getMainLooper()).idle();
		// The first player was released (END), and the current one resumed at or after the saved
		// position.
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(first)).getState());
		assertTrue(player(play).getCurrentPosition() >= 1000);
		controller.pause().stop().destroy();

		// closed before its surface was made
		Robolectric.buildActivity(PlayVideoActivity.class, playing).setup().pause().stop().destroy();
	}

	private static void surface(SurfaceView surface, boolean created) {
		// Calls surfaceCreated or surfaceDestroyed on every callback registered with the fake
		// holder, in registration order.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				callback.surfaceCreated(surface.getHolder());
			} else {
				callback.surfaceDestroyed(surface.getHolder());
			}
		}
	}

	private static MediaPlayer player(PlayVideoActivity play) throws Exception {
		// mediaPlayer is a private field read by reflection. It is read before and after the
		// surface change because a new player replaces it.
		Field field = PlayVideoActivity.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(play);
	}
}
