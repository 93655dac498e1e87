/*
 * Tests the parents' message list and the conversation screen, with typed and recorded replies and
 * voice playback. The messages table is copied before each test and restored after it, using
 * ParentChildTaskTest's helpers. The conversation helper signs the teacher in and then starts
 * SeeMsgInfoActivity with a student id and name, as the list does. The pull helper fakes the
 * user's drag from the top of a list, and both reply helpers wait for the success toast.
 * replyByVoice supplies the recording itself by writing bytes at the path the screen gave its
 * recorder, and it holds the button for more than a second so the reply is not too short.
 */
package com.normero.teacher.activity;

import static com.normero.teacher.AppTestSupport.requests;
import static com.normero.teacher.AppTestSupport.server;
import static com.normero.teacher.AppTestSupport.signIn;
import static com.normero.teacher.AppTestSupport.waitFor;
import static com.normero.teacher.activity.ParentChildTaskTest.copy;
import static com.normero.teacher.activity.ParentChildTaskTest.open;
import static com.normero.teacher.activity.ParentChildTaskTest.restore;
import static com.normero.teacher.activity.ParentChildTaskTest.row;
import static com.normero.teacher.activity.ParentChildTaskTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.normero.teacher.R;
import com.normero.teacher.adapter.SeeMsgInfoAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** Parents' messages: the list, a conversation, replies by text and voice, playing a voice message. */
@RunWith(RobolectricTestRunner.class)
public class SeeMsgTest {
	/**
	 * Path of the save-message request, used to count how many were sent.
	 */
	private static final String SAVE = "/teacher/studentTeacherMessage/saveStudentTeacherMessage";
	private SchoolServer server;
	private List<Map<String, Object>> saved;

	@Before
	public void keepMessages() {
		server = server();
		saved = copy(server, "messages");
	}

	@After
	public void restoreMessages() {
		restore(server, "messages", saved);
	}

	/** The conversation with a student, opened as the list opens it. */
	private SeeMsgInfoActivity conversation(String teacherId, String studentId, String name) {
		// Called for what signing in stores; its returned class list is not needed here.
		signIn(server, teacherId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeMsgInfoActivity.class);
		intent.putExtra("studentId", studentId);
		intent.putExtra("name", name);
		return Robolectric.buildActivity(SeeMsgInfoActivity.class, intent).setup().get();
	}

	/** The user's pull from the top of a list, scrolled there first. */
	static void pull(ListView list) throws Exception {
		// Scrolls up by one list height until the first row is at the top, since the pull is only
		// meant to start from there.
		assertTrue(waitFor(() -> {
			list.scrollListBy(-list.getHeight());
			return list.getFirstVisiblePosition() == 0;
		}));
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to y 300, 290 pixels downward. Down, move and up share one timestamp.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/** Types a reply and sends it; true once the server has taken it. */
	private static boolean reply(SeeMsgInfoActivity info, String text) throws Exception {
		// Clearing toasts first keeps an earlier success toast from satisfying the wait.
		ShadowToast.reset();
		((EditText) info.findViewById(R.id.et_sendmessage)).setText(text);
		info.findViewById(R.id.btn_send_msg).performClick();
		return waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Holds the speak button for over a second while the microphone records this file; true once the server has taken it. */
	private static boolean replyByVoice(SeeMsgInfoActivity info, byte[] voice) throws Exception {
		ShadowToast.reset();
		// The voice toggle must reveal the hold-to-speak button.
		info.findViewById(R.id.iv_voice).performClick();
		View speak = info.findViewById(R.id.btn_voice);
		assertEquals(View.VISIBLE, speak.getVisibility());

		long down = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// the microphone's recording, at the path the screen gave the recorder
		Field recorder = SeeMsgInfoActivity.class.getDeclaredField("mRecorder");
		recorder.setAccessible(true);
		Files.write(Paths.get(shadowOf((MediaRecorder) recorder.get(info)).getOutputPath()), voice);
		long start = System.currentTimeMillis();
		assertTrue(waitFor(() -> System.currentTimeMillis() - start > 1500)); // the screen counts the seconds
		// The up event keeps the original down time, so the gesture reads as one press lasting
		// over a second.
		speak.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		return waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theListShowsEachStudentsLatestMessageAndOpensTheConversation() throws Exception {
		SeeMsgActivity activity = open(SeeMsgActivity.class, server, "t1");
		ListView list = (ListView) activity.findViewById(R.id.lv_see_msg);
		// four students; the unread ones first, newest first
		assertTrue(waitFor(() -> list.getCount() == 6));
		View first = row(list, 1);
		assertEquals("赵一诺", text(first, R.id.tv_parent_name));
		assertEquals("明天孩子请假一天。", text(first, R.id.tv_msg));
		// An unread conversation shows its mark.
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_msg_mark).getVisibility());
		assertEquals("收到，会注意的。", text(row(list, 2), R.id.tv_msg));
		View read = row(list, 4);
		assertEquals("王浩然", text(read, R.id.tv_parent_name));
		assertEquals(View.GONE, read.findViewById(R.id.iv_msg_mark).getVisibility());

		first = row(list, 1);
		list.performItemClick(first, 1, 1);
		// Opening an unread conversation must first broadcast BADGE_DECREMENT, the first broadcast
		// sent in this test.
		assertEquals("BADGE_DECREMENT", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		SeeMsgInfoActivity info = Robolectric.buildActivity(SeeMsgInfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("赵一诺", text(info.getWindow().getDecorView(), R.id.tv_navibar_title));
		ListView chat = (ListView) info.findViewById(R.id.lv_chart_content);
		// The first student's single message gives three rows.
		assertTrue(waitFor(() -> chat.getCount() == 3));
		assertEquals("明天孩子请假一天。", text(row(chat, 1), R.id.tv_message_chat));
		// Once the conversation has been opened, the list row loses its unread mark without a
		// reload.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_msg_mark).getVisibility());

		// after a reply, a pull shows each student once, the reply as 赵一诺's latest message
		assertTrue(reply(info, "好的，祝孩子早日康复。"));
		pull(list);
		// After the pull the student appears only once, now in row 3, with the reply as the latest
		// message.
		assertTrue(waitFor(() -> list.getCount() == 6 && text(row(list, 3), R.id.tv_parent_name).equals("赵一诺")));
		assertEquals("好的，祝孩子早日康复。", text(row(list, 3), R.id.tv_msg));
	}

	@Test
	public void aPullAfterTheSecondPageLetsTheSecondPageLoadAgain() throws Exception {
		// Adds eight read messages from new students, 901 to 908, so the list has twelve students
		// and needs two pages.
		synchronized (server) { // eight more students with a message each: twelve rows, two pages
			for (int i = 1; i <= 8; i++) {
				server.table("messages").add(new LinkedHashMap<String, Object>(Map.of("id", "x" + i, "studentid", "90" + i, "teacherid", "t1",
						"content", "第" + i + "条", "sound", "", "soundlength", "0", "createtime", "2024-04-0" + i + " 08:00:00", "isread", true, "publish", "0")));
			}
		}
		SeeMsgActivity activity = open(SeeMsgActivity.class, server, "t1");
		ListView list = (ListView) activity.findViewById(R.id.lv_see_msg);
		// The first page holds ten students, giving twelve rows; scrolling to row 10 loads the
		// other two.
		assertTrue(waitFor(() -> list.getCount() == 12));
		row(list, 10);
		assertTrue(waitFor(() -> list.getCount() == 14));
		pull(list);
		// The pull must start again from the first page, so the second page can be loaded a second
		// time.
		assertTrue(waitFor(() -> list.getCount() == 12));
		row(list, 10);
		assertTrue(waitFor(() -> list.getCount() == 14));
	}

	@Test
	public void aPullAfterRepliesShowsTheOlderMessagesAndTheRepliesInTimeOrder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SeeMsgInfoActivity info = conversation("t1", "101", "张小明");
		ListView chat = (ListView) info.findViewById(R.id.lv_chart_content);
		// the newest eight of ten, then a text and a voice reply
		assertTrue(waitFor(() -> chat.getCount() == 10));
		assertTrue(reply(info, "今天小明午睡很好。"));
		assertTrue(replyByVoice(info, Files.readAllBytes(Paths.get("stubs/server/files/upload/voice2.aac"))));
		// a pull from the top brings the two older ones, and all stay oldest first, the replies last
		pull(chat);
		// Two older messages and the two replies bring the count to twelve messages, so fourteen
		// rows.
		assertTrue(waitFor(() -> chat.getCount() == 14));
		assertEquals("王老师您好，小明今天在家很开心。(1)", text(row(chat, 1), R.id.tv_message_chat));
		assertEquals("好的，谢谢家长配合。(2)", text(row(chat, 2), R.id.tv_message_chat));
		assertEquals("王老师您好，小明今天在家很开心。(3)", text(row(chat, 3), R.id.tv_message_chat));
		assertEquals("好的，谢谢家长配合。(10)", text(row(chat, 10), R.id.tv_message_chat));
		View typed = row(chat, 11);
		assertEquals("今天小明午睡很好。", text(typed, R.id.tv_message_chat));
		// The reply's send time is shown as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(typed, R.id.tv_sendtime_chat).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, row(chat, 12).findViewById(R.id.layout_voice).getVisibility());
	}

	@Test
	public void aTypedReplyIsStoredAndShownAndAnEmptyOneRefused() throws Exception {
		SeeMsgInfoActivity info = conversation("t2", "111", "徐可馨");
		ListView chat = (ListView) info.findViewById(R.id.lv_chart_content);
		assertTrue(waitFor(() -> chat.getCount() == 3));
		int sent = requests(server, SAVE);
		// With an empty field, the send button must refuse with a toast and send no request.
		info.findViewById(R.id.btn_send_msg).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, requests(server, SAVE));

		assertTrue(reply(info, "好的，谢谢您的分享。"));
		// The new reply is taken to be the last row in the messages table.
		Map<String, Object> stored = server.table("messages").get(server.table("messages").size() - 1);
		assertEquals("好的，谢谢您的分享。", stored.get("content"));
		assertEquals("111", stored.get("studentid"));
		assertEquals("t2", stored.get("teacherid"));
		View reply = row(chat, 2);
		assertEquals("好的，谢谢您的分享。", text(reply, R.id.tv_message_chat));
		// Once the server has the reply, its progress indicator is hidden.
		assertEquals(View.GONE, reply.findViewById(R.id.iv_progress).getVisibility());
	}

	@Test
	public void aRecordedVoiceReplyIsUploadedAndShownWithItsLength() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SeeMsgInfoActivity info = conversation("t2", "111", "徐可馨");
		ListView chat = (ListView) info.findViewById(R.id.lv_chart_content);
		assertTrue(waitFor(() -> chat.getCount() == 3));
		byte[] voice = Files.readAllBytes(Paths.get("stubs/server/files/upload/voice2.aac"));
		assertTrue(replyByVoice(info, voice));
		Map<String, Object> stored = server.table("messages").get(server.table("messages").size() - 1);
		String sound = (String) stored.get("sound");
		// The stored sound URL, minus "/upload/", names the file in the server's data folder; its
		// bytes must equal the recording.
		assertArrayEquals(voice, Files.readAllBytes(new File(server.dataDir, sound.substring("/upload/".length())).toPath()));
		// The press lasted more than a second, so the stored length is at least 1.
		assertTrue(Integer.parseInt((String) stored.get("soundlength")) >= 1);
		View reply = row(chat, 2);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.layout_voice).getVisibility());
		// The length is shown followed by two apostrophes, for example "2''".
		assertEquals(stored.get("soundlength") + "''", text(reply, R.id.tv_voice_time));
		// played back, but the server's copy cannot be opened: the screen only says so
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://www.school-server.example" + sound), new IOException("unreachable"));
		reply.findViewById(R.id.layout_voice).performClick();
		assertEquals("音频播放失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAVoiceMessageDownloadsAndPlaysIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = "http://www.school-server.example/upload/voice1.amr";
		// Gives the remote file a 5000 ms duration, which the row shows as "5''".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		SeeMsgInfoActivity info = conversation("t1", "102", "李思思");
		ListView chat = (ListView) info.findViewById(R.id.lv_chart_content);
		assertTrue(waitFor(() -> chat.getCount() == 4));
		View voice = row(chat, 1);
		assertEquals("5''", text(voice, R.id.tv_voice_time));
		voice.findViewById(R.id.layout_voice).performClick();

		// The download is cached under the external cache folder at a path that repeats the URL's
		// path.
		File cached = new File(info.getExternalCacheDir(), "WindomTeacher_Voice/upload/voice1.amr");
		byte[] served = Files.readAllBytes(Paths.get("stubs/server/files/upload/voice1.amr"));
		// The wait ends once the cached file is as long as the served one.
		assertTrue(waitFor(() -> cached.length() == served.length));
		assertArrayEquals(served, Files.readAllBytes(cached.toPath()));
		// The adapter keeps the player in a static field, which is how the test reaches the one it
		// started.
		MediaPlayer player = SeeMsgInfoAdapter.player;
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		// The shadow player does not prepare by itself, so the prepared event is fired here.
		shadowOf(player).invokePreparedListener(); // the player's "prepared" event, as a device sends it after prepare()
		assertTrue(player.isPlaying());
		// While the message plays, its mark is hidden.
		assertEquals(View.INVISIBLE, voice.findViewById(R.id.iv_voice_mark).getVisibility());
	}
}
