/*
 * Records a voice clip while the button is held down and returns its file path and length in
 * seconds to the calling screen. A press runs startRecording, which sets up a MediaRecorder
 * writing to a new timestamped file and starts a one-second Timer. Each Timer tick posts a message
 * to the main-thread Handler, which counts seconds, warns near the limit and stops at 60 seconds
 * on its own. Releasing the button before then stops recording and finishes with the result.
 * stopRecording is shared by release, timeout and onDestroy; it cancels the timer, drops queued
 * ticks, releases the recorder and resets the count.
 */
package com.normero.teacher.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.teacher.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicRecordingActivity extends BaseActivity {

	private MediaRecorder mRecorder;
	private String path;
	/**
	 * Used as both the first delay and the period of the Timer, so each tick is one second.
	 */
	private long mlTimerUnit = 1000;
	private long mlCount = 0;
	private Timer timer;
	private TimerTask task;
	private Message msg;
	/**
	 * Copy of the tick count, read on release; holding for 3.5 seconds gives 3 ticks and the
	 * result "3".
	 */
	private int voiceTime = 0;
	private boolean isClick = false; // 是否点击按钮
	private Bundle bd = new Bundle(); // 返回路径及录音时常
	/**
	 * Set by the handler once the 60-second limit has already returned a result, so a later
	 * release does nothing.
	 */
	private boolean isOutTime = false; // 超过最大时间
	private Intent intent = new Intent();

	private TextView tvRecording;
	private Button btnStartRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_recording);
		initView();
	}

	private void initView() {
		tvRecording = (TextView) findViewById(R.id.tv_isRecording);
		btnStartRecord = (Button) findViewById(R.id.btn_start_record);
		btnStartRecord.setOnTouchListener(touchListener);
	}

	protected void startRecording() {
		if (mRecorder == null)
			mRecorder = new MediaRecorder();
		// reset returns a recorder kept from an earlier press to its initial state, because
		// source, format, output file and encoder must be set in this order before prepare.
		mRecorder.reset();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置音频源
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); // 输出格式
		 String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WisdomTeacher";
		 File tempDir = new File(dir);
			 if (!tempDir.exists()) {
				 new File(dir).mkdir();
			 }
		// The current time in milliseconds makes each press write a new file instead of
		// overwriting the last one.
		path = dir + "/record_" + System.currentTimeMillis() + ".aac";
		mRecorder.setOutputFile(path);// 设置文件路径
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // 音频编码
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e("START RECORDING", "prepare() failed");
			e.printStackTrace();
			// 无法录音：不开始录音和计时
			mRecorder.release();
			mRecorder = null;
			showMessage("无法录音");
			return;
		}
		mRecorder.start(); // 开始录音
		recordTime();
	}

	private void recordTime() {
		// The null check keeps a second press from starting a second timer while one is running.
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						if (msg == null) {
							msg = new Message();
						} else {
							msg = Message.obtain();
						}
						msg.what = 1;
						handler.sendMessage(msg);
					}
				};
			}
			// A daemon Timer thread does the ticking, but the UI work is passed through the
			// handler so it runs on the main thread.
			timer = new Timer(true);
			timer.schedule(task, mlTimerUnit, mlTimerUnit);
		}
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: // 按下
				isOutTime = false;
				tvRecording.setVisibility(View.VISIBLE);
				btnStartRecord.setText("松开结束录音");
				startRecording();//按下开始录音
				break;
			case MotionEvent.ACTION_UP: // 抬起
				// Acts only if the 60-second limit has not already stopped the recording and
				// closed the screen.
				if (voiceTime < 60 && !isOutTime) {
					// Releasing within the first second leaves voiceTime at 0, so nothing is put
					// in the bundle, but RESULT_OK is still set below.
					if (voiceTime > 0) {// 时间符合要求
						stopRecording();//停止录音
						bd.putString("voicePath", path);
						bd.putString("voiceTime", String.valueOf(voiceTime));
					} else {
						stopRecording();//停止录音
						showMessage("语音时间太短");
					}
					intent.putExtras(bd);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
			// Returning true consumes the press, so this listener also receives the matching
			// ACTION_UP.
			return true;
		}
	};

	private void stopRecording() {
		if (timer != null) {
			task.cancel();
			task = null;
			timer.cancel();
			timer.purge();
			timer = null;
			// Removing queued ticks keeps a message already posted from advancing the count after
			// the stop.
			handler.removeMessages(1);
		}
		if (mRecorder != null) {
			try {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			} catch (Exception e) {
				// If stop() fails (a press too short to record anything) the recorder is still
				// released and the screen closes.
				mRecorder.release();
				mRecorder = null;
				finish();
			}
		}
		// Only the counter is reset; voiceTime keeps the last length so the result can still use
		// it.
		mlCount = 0;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mlCount++;
				int mlDuration = (int) mlCount;
				// From the 50th tick on, each tick shows the seconds left; at tick 55 it shows 5.
				if (mlDuration >= 50) {
					ToastUtil.showShortMessage(me, "还剩下" + (60 - mlDuration) + "秒了");
				}
				voiceTime = mlDuration;
				// Reached on the 60th tick. Because the timer is cancelled here first, the later
				// stopRecording finds no timer and only stops and releases the recorder.
				if (mlDuration > 59) {
					if (timer != null) {
						task.cancel();
						task = null;
						timer.cancel();
						timer.purge();
						timer = null;
						handler.removeMessages(1);
					}
					mlCount = 0;
					isOutTime = true;
					stopRecording();
					bd.putString("voicePath", path);
					bd.putString("voiceTime", String.valueOf(voiceTime));
					intent.putExtras(bd);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 录音中离开：停止计时并释放录音
		stopRecording();
	}
}
