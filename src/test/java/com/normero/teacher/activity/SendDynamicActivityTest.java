/*
 * Drives the teacher's send-post screen end to end against the test school server, feeding it
 * pictures, a voice and videos and checking what the server stores. The nested DeviceMedia
 * provider stands in for the device's media library; its static lists and scan map are shared by
 * every test. The helpers repeat the app's own hand-offs: they click a button, build the started
 * activity from the captured intent, act in it, and return its result to the caller with
 * receiveResult. After each hand-off the main looper is idled so the caller's posted work runs
 * before the next assertion.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.normero.android.devlib.widget.headerlistview.StickyListHeadersListView;
import com.normero.android.devlib.widget.viewbager.BadgeView;
import com.normero.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** 发送动态 */
@RunWith(RobolectricTestRunner.class)
public class SendDynamicActivityTest {

	/** The device's media library: the pictures and videos the test puts there. */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * Each list holds file paths that query returns as rows. The lists are static, so they
		 * outlive a test; deviceMedia clears both and pickPicture replaces the pictures.
		 */
		static final List<String> pictures = new ArrayList<String>();
		static final List<String> videos = new ArrayList<String>();
		/** Files the media scanner was given, by the content Uri it answered. */
		static final Map<Uri, String> scanned = new HashMap<Uri, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			// Only the Uri path chooses the list: a path containing "/video/" gets the videos, any
			// other gets the pictures. Projection, selection, args and order are ignored, and
			// every row has the single DATA column.
			for (String path : uri.getPath().contains("/video/") ? videos : pictures) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		/** MediaStore.scanFile, which the framework calls for a file:// EXTRA_OUTPUT of an app targeting an old SDK. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Uris are numbered from the map's size, so the first scan answers .../file/1 and the
			// second .../file/2. The map is never cleared, so the numbering continues across
			// tests.
			Uri content = Uri.parse("content://media/external/file/" + (scanned.size() + 1));
			scanned.put(content, arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, content);
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The intent as the other side sees it: written to a parcel and read back, as between two activities. */
	static Intent parcelled(Intent intent) {
		// Writing the intent to a parcel and reading it back checks that every extra survives the
		// trip between activities, as it would on a device.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The read must start where the write began, or createFromParcel would read past the
		// written data.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The class loader is set so that extras of the app's own Parcelable types can be
		// unparcelled from the copy.
		copy.setExtrasClassLoader(SendDynamicActivityTest.class.getClassLoader());
		return copy;
	}

	/** In ChooseBabyActivity, opened by tapping add on the caller: tick the given rows and confirm. */
	static void chooseBabies(Activity caller, View add, int... rows) throws Exception {
		add.performClick();
		// This is the intent the add button started, and it is kept so that receiveResult can
		// match the result to that request.
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		ChooseBabyActivity choose = Robolectric.buildActivity(ChooseBabyActivity.class, parcelled(started)).setup().get();
		StickyListHeadersListView list = choose.findViewById(R.id.contackList);
		// Clicks are only given once all six rows exist, because performItemClick needs the row
		// views.
		assertTrue(waitFor(() -> list.getChildCount() == 6));
		for (int row : rows) {
			shadowOf(list).performItemClick(row);
		}
		choose.findViewById(R.id.btn_confirm).performClick();
		assertTrue(choose.isFinishing());
		ShadowActivity chooser = shadowOf(choose);
		// The result intent is also parcelled, so the caller reads only what can cross between
		// activities.
		shadowOf(caller).receiveResult(started, chooser.getResultCode(), parcelled(chooser.getResultIntent()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's media library, empty. */
	private static void deviceMedia() {
		// Registering under MediaStore.AUTHORITY routes the app's media queries and scan calls to
		// DeviceMedia.
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		// These clears run on every open, because the static lists keep the previous test's
		// entries.
		DeviceMedia.pictures.clear();
		DeviceMedia.videos.clear();
	}

	private static SendDynamicActivity open(SchoolServer server, Intent intent) {
		// The class list comes from signing in as t1. The media library is emptied before the
		// activity is built, so its setup sees no leftover files.
		intent.setClass(RuntimeEnvironment.getApplication(), SendDynamicActivity.class);
		intent.putParcelableArrayListExtra("classList", signIn(server, "t1"));
		deviceMedia();
		return Robolectric.buildActivity(SendDynamicActivity.class, intent).setup().get();
	}

	/** The records the server stored with this text. */
	private static List<Map<String, Object>> records(SchoolServer server, String content) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		// The table is read while holding the server's monitor, the same lock the tests take when
		// they change a table.
		synchronized (server) {
			for (Map<String, Object> r : server.table("records")) {
				if (content.equals(r.get("content"))) {
					found.add(r);
				}
			}
		}
		return found;
	}

	private static void touch(View v, int action) {
		// This event has down time, event time, x, y and meta state all zero; only the action
		// varies.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private static File file(String path, byte[] data) throws Exception {
		File f = new File(path);
		// The DCIM parent may not exist yet, so it is created first. Files.write replaces any
		// earlier content at the path.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	/** A picture put in the device's library and picked through the multi-picker, as the camera button offers it. */
	private static void pickPicture(SendDynamicActivity activity, File picture) throws Exception {
		// The library holds exactly this picture, matching the wait below for one grid child.
		DeviceMedia.pictures.clear();
		DeviceMedia.pictures.add(picture.getPath());
		activity.findViewById(R.id.iv_camera).performClick();
		// Item 0 of the camera button's dialog leads to the multi-picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The pick intent names no class, so the package manager's resolution proves it reaches
		// CustomGalleryActivity.
		assertEquals(CustomGalleryActivity.class.getName(),
				activity.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
		// a copy: starting it names the component on the intent, which receiveResult then no longer matches
		CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, new Intent(pick)).setup().get();
		GridView pictures = gallery.findViewById(R.id.gv_gallery);
		assertTrue(waitFor(() -> pictures.getChildCount() == 1));
		// The only cell is ticked and then confirmed with btn_more. The gallery's result code and
		// intent are then passed back for the pick request.
		shadowOf(pictures).performItemClick(0);
		gallery.findViewById(R.id.btn_more).performClick();
		shadowOf(activity).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 从手机选取: a video put in the device's library and picked in the MediaChooser replacement. */
	private static String pickVideo(SendDynamicActivity activity, String name, Bitmap frame) throws Exception {
		activity.findViewById(R.id.iv_record_video).performClick();
		// Item 0 of the video dialog opens the chooser. The video is added afterwards but before
		// the chooser activity is built, so its list includes it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String video = file(Environment.getExternalStorageDirectory() + "/DCIM/" + name, new byte[] { 1, 2, 3, 4 }).getPath();
		DeviceMedia.videos.add(video);
		// The shadow retriever reports 5000 for the duration key and returns frame for time 1000,
		// so the app can read both without decoding a real video.
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		ShadowMediaMetadataRetriever.addFrame(video, 1000, frame);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeFragmentActivity.class.getName(), chooser.getComponent().getClassName());
		HomeFragmentActivity videos = Robolectric.buildActivity(HomeFragmentActivity.class, chooser).setup().get();
		ListView list = (ListView) ((ViewGroup) videos.findViewById(android.R.id.content)).getChildAt(0);
		// The last row is the video just added, because the rows come from DeviceMedia.videos.
		shadowOf(list).performItemClick(DeviceMedia.videos.size() - 1);
		// Choosing a row finishes the chooser, and no result is passed back by hand here.
		assertTrue(videos.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		return video;
	}

	@Test
	public void textPictureAndVoiceAreSentToTwoStudents() throws Exception {
		SchoolServer server = server();
		SendDynamicActivity activity = open(server, new Intent());
		// Rows 0 and 1 are ticked, so the badge next to the user button reads 2 and is shown.
		chooseBabies(activity, activity.findViewById(R.id.iv_user), 0, 1);
		BadgeView badge = (BadgeView) ((ViewGroup) activity.findViewById(R.id.iv_user).getParent()).getChildAt(1);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		((EditText) activity.findViewById(R.id.et_dynamic_content)).setText("今天学会了折纸");

		// a picture from the picker
		pickPicture(activity, file(Environment.getExternalStorageDirectory() + "/DCIM/pic1.png",
				Files.readAllBytes(Paths.get("stubs/server/files/upload/pic1.png"))));
		assertEquals(1, ((Gallery) activity.findViewById(R.id.galy_pic)).getAdapter().getCount());

		// a voice held for a second; Robolectric's recorder stands in for the microphone
		activity.findViewById(R.id.iv_mic).performClick();
		Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
		DynamicRecordingActivity recorder = Robolectric.buildActivity(DynamicRecordingActivity.class, record).setup().get();
		View hold = recorder.findViewById(R.id.btn_start_record);
		touch(hold, MotionEvent.ACTION_DOWN);
		long pressed = System.currentTimeMillis();
		// The button is held for more than 1300 ms of wall-clock time, and the screen below shows
		// 1''.
		assertTrue(waitFor(() -> System.currentTimeMillis() - pressed > 1300));
		touch(hold, MotionEvent.ACTION_UP);
		Intent voice = shadowOf(recorder).getResultIntent();
		// The test writes three bytes at the returned voicePath, so the upload has content; the
		// length-3 check on the server copy matches it.
		file(voice.getStringExtra("voicePath"), new byte[] { 9, 8, 7 });
		shadowOf(activity).receiveResult(record, shadowOf(recorder).getResultCode(), voice);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1''", ((TextView) activity.findViewById(R.id.tv_voice_time)).getText().toString());

		activity.findViewById(R.id.btn_send_dynamic).performClick();
		assertTrue(waitFor(activity::isFinishing));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> stored = records(server, "今天学会了折纸");
		// Two records are stored, one for each chosen student, and each carries the picture and
		// the voice.
		assertEquals(2, stored.size());
		for (Map<String, Object> r : stored) {
			assertEquals(1, ((List<?>) r.get("pictureList")).size());
			// Each stored URL loses its first eight characters and is resolved under the server's
			// data directory to find the uploaded file.
			assertTrue(new File(server.dataDir, ((String) ((List<?>) r.get("pictureList")).get(0)).substring(8)).isFile());
			Map<?, ?> sound = (Map<?, ?>) r.get("sound");
			assertEquals("1", sound.get("soundLength"));
			assertEquals(3, new File(server.dataDir, ((String) sound.get("url")).substring(8)).length());
		}
	}

	@Test
	public void aRefusedSendCanBeRepeatedWithAnotherPicture() throws Exception {
		SchoolServer server = server();
		SendDynamicActivity activity = open(server, new Intent());
		chooseBabies(activity, activity.findViewById(R.id.iv_user), 0, 1);
		((EditText) activity.findViewById(R.id.et_dynamic_content)).setText("换了图片再发");
		// first.png is 30 by 40 and second.png is 20 by 10, so a stored width of 20 shows that
		// only the second picture was sent.
		File first = file(Environment.getExternalStorageDirectory() + "/DCIM/first.png", new byte[0]), second = new File(first.getParent(), "second.png");
		Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(first));
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(second));
		pickPicture(activity, first);

		// the server refuses the first send: one of the two students is gone for a moment
		Map<String, Object> student;
		synchronized (server) {
			// Student 105 is removed from the table under the server lock, so the first send is
			// refused with the 学生不存在 toast.
			student = server.table("students").stream().filter(s -> "105".equals(s.get("id"))).findFirst().get();
			server.table("students").remove(student);
		}
		try {
			activity.findViewById(R.id.btn_send_dynamic).performClick();
			assertTrue(waitFor(() -> "学生不存在".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			synchronized (server) {
				server.table("students").add(student);
			}
		}
		// the first picture swapped for the second, then sent again
		((Gallery) activity.findViewById(R.id.galy_pic)).getAdapter().getView(0, null, null).findViewById(R.id.iv_pic_delete).performClick();
		pickPicture(activity, second);
		activity.findViewById(R.id.btn_send_dynamic).performClick();
		assertTrue(waitFor(activity::isFinishing));
		List<String> students = new ArrayList<String>();
		for (Map<String, Object> r : records(server, "换了图片再发")) {
			students.add((String) r.get("studentid"));
			File sent = new File(server.dataDir, ((String) ((List<?>) r.get("pictureList")).get(0)).substring(8));
			assertEquals(20, BitmapFactory.decodeFile(sent.getPath()).getWidth());
		}
		Collections.sort(students);
		// The sorted ids 102 and 105 show that the resend went to both chosen students.
		assertEquals(List.of("102", "105"), students);
	}

	@Test
	public void aVideoFromThePhoneLeftForAVoiceStaysOnThePhone() throws Exception {
		SendDynamicActivity activity = open(server(), new Intent());
		// After a video is picked, pressing the mic asks to drop it. Confirming hides the video
		// area and starts the recorder, while the picked file stays on disk.
		String video = pickVideo(activity, "mine.mp4", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.video_layout).getVisibility());
		activity.findViewById(R.id.iv_mic).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.video_layout).getVisibility());
		assertEquals(DynamicRecordingActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertTrue(new File(video).isFile());
	}

	@Test
	public void withoutStudentsNothingIsSent() throws Exception {
		SchoolServer server = server();
		SendDynamicActivity activity = open(server, new Intent());
		((EditText) activity.findViewById(R.id.et_dynamic_content)).setText("没有选学生");
		// The request count is read before the send, so an equal count afterwards shows that the
		// missing students stopped the request.
		int before = requests(server, "/teacher/studentGrowupRecord/saveStudentGrowupRecordNoFile");
		activity.findViewById(R.id.btn_send_dynamic).performClick();
		assertEquals("请选择学生...", ShadowToast.getTextOfLatestToast());
		assertEquals(before, requests(server, "/teacher/studentGrowupRecord/saveStudentGrowupRecordNoFile"));
	}

	@Test
	public void thePickerTakesNoMoreThanTheAllowedCount() throws Exception {
		deviceMedia();
		DeviceMedia.pictures.addAll(List.of("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
		// The picker is started directly with a limit of one, outside any SendDynamicActivity.
		Intent pick = new Intent("chengwang.ACTION_MULTIPLE_PICK").putExtra(SendDynamicActivity.TOTAL_ALLOW_SELECTED, 1);
		CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, pick).setup().get();
		GridView pictures = gallery.findViewById(R.id.gv_gallery);
		assertTrue(waitFor(() -> pictures.getChildCount() == 2));
		shadowOf(pictures).performItemClick(1);
		// Cell 1 is taken first, so the second tick is refused with a toast, and the result holds
		// only b.jpg.
		shadowOf(pictures).performItemClick(0);
		assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
		gallery.findViewById(R.id.btn_more).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		assertArrayEquals(new String[] { "/sdcard/DCIM/b.jpg" }, shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path"));
	}

	@Test
	public void aChosenOrRecordedVideoIsSentWithItsFirstFrame() throws Exception {
		SchoolServer server = server();
		Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		for (int way = 0; way < 2; way++) {
			// Each pass opens a fresh screen with a preset student id, 103 for pass 0 and 104 for
			// pass 1, plus the FROM_EDIT extra, so no students are chosen by hand.
			SendDynamicActivity activity = open(server, new Intent().putExtra("studentId", "10" + (3 + way)).putExtra("FROM_EDIT", "edit"));
			if (way == 0) {
				// 从手机选取: the MediaChooser replacement lists the device's videos
				pickVideo(activity, "v0.mp4", frame);
			} else {
				activity.findViewById(R.id.iv_record_video).performClick();
				// Dialog item 1 is the recording option, which opens RecorderActivity.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
				// 手机录像: RecorderActivity hands the capture to the camera program
				Intent recorderIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
				RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class, recorderIntent).setup().get();
				Intent capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
				assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
				assertEquals(30, capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
				// EXTRA_OUTPUT holds the content Uri that DeviceMedia.call answered, and the scan
				// map turns it back into the file path the camera should write.
				String video = DeviceMedia.scanned.get(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
				file(video, new byte[] { 1, 2, 3, 4 });
				ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
				ShadowMediaMetadataRetriever.addFrame(video, 1000, frame);
				// The capture's result has no data intent, so RecorderActivity must take the path
				// from its own request. It then returns that path as result_data.
				shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, null);
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(recorder.isFinishing());
				assertEquals(video, shadowOf(recorder).getResultIntent().getStringExtra("result_data"));
				shadowOf(activity).receiveResult(recorderIntent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.video_layout).getVisibility());
			((EditText) activity.findViewById(R.id.et_dynamic_content)).setText("视频动态" + way);
			activity.findViewById(R.id.btn_send_dynamic).performClick();
			assertTrue(waitFor(activity::isFinishing));
			List<Map<String, Object>> stored = records(server, "视频动态" + way);
			assertEquals(1, stored.size());
			assertEquals("10" + (3 + way), stored.get(0).get("studentid"));
			Map<?, ?> sent = (Map<?, ?>) stored.get(0).get("video");
			// Both videos report a duration of 5000, yet the expected play length is 5 for the
			// chosen video and 6 for the recorded one.
			assertEquals(way == 0 ? "5" : "6", sent.get("playLength"));
			// The four bytes written for the video must reach the server copy, and the first frame
			// must be stored as its own file.
			assertEquals(4, new File(server.dataDir, ((String) sent.get("videoUrl")).substring(8)).length());
			assertTrue(new File(server.dataDir, ((String) sent.get("firstFramePic")).substring(8)).isFile());
		}
	}
}
