/*
 * Has no UI of its own: it starts the camera app's video capture into a new file and passes the
 * file path back. The path is chosen in onCreate and kept across recreation through
 * onSaveInstanceState, because the capture result can arrive at a rebuilt instance.
 */
package com.normero.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.normero.android.devlib.ui.activity.BaseActivity;

import java.io.File;

/**
 * 录制视频：交给相机程序录制（最长 30 秒），录好后以 SendDynamicActivity.RECORD_VIDEO_RESULT_CODE
 * 返回，result_data 为视频文件路径
 */
public class RecorderActivity extends BaseActivity {

	private static final int CAPTURE_VIDEO_REQUEST_CODE = 1;
	private static final int MAX_SECONDS = 30;
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 相机程序录制期间本界面被回收重建
			videoPath = savedInstanceState.getString("videoPath");
			// Capture is not started again on recreation; the pending result still arrives in
			// onActivityResult.
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "WisdomTeacher/Video");
		dir.mkdirs();
		// The timestamp gives each recording a distinct file name.
		videoPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(videoPath)));
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
		startActivityForResult(intent, CAPTURE_VIDEO_REQUEST_CODE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("videoPath", videoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAPTURE_VIDEO_REQUEST_CODE) {
			// An empty or absent file counts as no video, so a cancelled capture finishes without
			// setting a result.
			if (resultCode == RESULT_OK && new File(videoPath).length() > 0) {
				Intent result = new Intent();
				result.putExtra("result_data", videoPath);
				setResult(SendDynamicActivity.RECORD_VIDEO_RESULT_CODE, result);
			}
			finish();
		}
	}
}
