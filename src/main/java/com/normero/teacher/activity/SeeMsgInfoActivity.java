/*
 * Shows the message thread between the teacher and one student, and lets the teacher send typed
 * text or a held-down voice recording and load earlier messages. Sending adds an uncommitted entry
 * to msgList and keeps it in sending, then commit posts it to the server. The request callback
 * posts a Message to handler, which swaps that entry for a committed copy on success or drops it
 * on failure. While recording, a Timer posts a tick to handler each second, and handler stops and
 * sends the recording by itself at 60 seconds. onMore loads page 1 and onRefresh prepends later
 * pages, each merging into msgList and re-sorting it by createtime.
 */
package com.normero.teacher.activity;

import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.widget.pagelist.RefreshLoadMoreListView;
import com.normero.teacher.R;
import com.normero.teacher.adapter.SeeMsgInfoAdapter;
import com.normero.teacher.model.BaseMsg;
import com.normero.teacher.model.ScanAllMsg;
import com.normero.teacher.model.ScanAllMsgInfo;
import com.normero.teacher.service.MediaPlayerService;
import com.normero.teacher.widget.NavibarBack;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 查看聊天详情页面
 */
public class SeeMsgInfoActivity extends BaseActivity implements View.OnClickListener, //
		RefreshLoadMoreListView.OnRefreshListener {
	private Button btnSend;
	private EditText etMessage;
	/**
	 * Student id taken from the launching intent; it goes into every request and onto every
	 * locally added entry.
	 */
	private String stuIdStr;

	private SeeMsgInfoAdapter mAdapter;
	private RefreshLoadMoreListView lvChartContent;

	private View layoutText;
	// 语音按钮
	private Button btnVoice;
	// 切换语音的图标
	private ImageView ivVoice;
	// 切换文本的图标
	private ImageView ivText;
	// 信息标题
	private String infoTitle;
	private IConfig config;

	/**
	 * The single list behind mAdapter; every change is followed by setList and
	 * notifyDataSetChanged.
	 */
	private ArrayList<ScanAllMsgInfo> msgList = new ArrayList<ScanAllMsgInfo>();

	private TimerTask task;

	private Timer timer;

	// 正在提交的那条留言，提交结束后由结果替换
	private ScanAllMsgInfo sending;

	private long mlTimerUnit = 1000; // 计时单位长度为1秒
	private long mlCount = 0; // 计数值

	// 语音媒体播放
	public MediaPlayerService mMediaPlayerService;
	// 录音文件路径
	private String path;
	
	/**
	 * Created for each recording and set back to null once it is released, so null means no
	 * recording is running.
	 */
	private MediaRecorder mRecorder;

	/**
	 * Last text sent, put back into the input box if submission fails; switching to voice mode
	 * clears it.
	 */
	private String msgContent;

	// 发送时间
	private String leaveTime;

	// 是否发送信息
	private boolean isSendMsg = true;

	// 当前页
	private int currentPage = 1;
	// 总页数
	private int totalPage = 1;

	// 播放语音判断
	public static boolean isAllowPaly = true;

	/**
	 * Seconds recorded so far, copied from the tick count; it is reset to 0 after each submission
	 * reply and when switching back to text.
	 */
	private int voiceTime = 0;

	/**
	 * Set when the 60-second limit has already stopped and sent the recording, so the later
	 * ACTION_UP does not send it a second time.
	 */
	private boolean isOutTime = false;
	/**
	 * Handler,处理录音计时和提交结果
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Runs on the thread that created the activity, so timer ticks and network replies
			// both reach the views through here.
			switch (msg.what) {
			case 1:// 录音计时
				mlCount++; // 一秒加一次
				int seconds = (int) mlCount; // 秒数

				// From 50 s a countdown toast appears, e.g. at 55 ticks it shows 60 - 55 = 5
				// seconds left.
				if (seconds >= 50) {
					ToastUtil.showShortMessage(me,
							"还剩下" + (60 - seconds) + "秒了");
				}

				voiceTime = seconds;

				// At the 60th tick voiceTime is already 60, so sendVoice uploads a length of 60
				// and ACTION_UP skips sending because voiceTime < 60 fails.
				if (seconds > 59) {
					// 停止计时
					if (timer != null) {
						task.cancel();
						task = null;
						timer.cancel();
						timer.purge();
						timer = null;
						// Drops any tick already queued so the count cannot advance after the
						// timer stops.
						handler.removeMessages(1);
					}
					mlCount = 0;

					isOutTime = true;

					btnVoice.setBackgroundResource(R.drawable.btn_speek_selector);
					btnVoice.setTextColor(Color.parseColor("#111111"));

					stopRecording();
					sendVoice();
				}
				break;

			case 0:// 通信失败
				ToastUtil.showShortMessage(me, "提交失败");
				// Removes the pending entry by identity; with text the typed content is restored,
				// and with voice the recorded file at path is deleted.
				msgList.remove(sending);

				mAdapter.setList(msgList);
				mAdapter.notifyDataSetChanged();

				etMessage.setText(msgContent);

				voiceTime = 0;
				if (isSendMsg) {
					etMessage.setText(msgContent);
				} else {
					File delFile = new File(path);
					clear(delFile);
				}

				break;

			case 2:// 通信成功
				ToastUtil.showShortMessage(me, "提交成功");
				// The pending copy is replaced by a new committed entry; for voice the server's
				// reply message becomes the sound value and the local file is deleted.
				msgList.remove(sending);

				if (isSendMsg) {
					addNewData(true, null, 0, msgContent);
				} else {
					addNewData(true, (String) msg.obj, voiceTime, null);
					File delFile = new File(path);
					clear(delFile);
					voiceTime = 0;
				}

				mAdapter.setList(msgList);
				mAdapter.notifyDataSetChanged();

				break;
			}

		}
	};

	/**
	 * Deletes a file, or a directory depth first, removing the children before the directory
	 * itself.
	 */
	private void clear(File currFile) {

		if (currFile.exists()) {
			if (currFile.isFile()) {
				currFile.delete();
			} else if (currFile.isDirectory()) { // 如果它是一个目录
				// 声明目录下所有的文件 files[];
				File files[] = currFile.listFiles();
				for (File f : files) {
					clear(f);
				}
			}
			currFile.delete();
		}
	}

	// 录音处理
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// ACTION_DOWN starts recording and ACTION_UP decides whether to send it; returning
			// true consumes every event on the button.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				btnVoice.setText("松开 结束");

				isOutTime = false;

				btnVoice.setTextColor(Color.parseColor("#ffffff"));
				btnVoice.setBackgroundResource(R.drawable.btn_blue_selector);

				// 开始录音
				startRecording();
				break;

			case MotionEvent.ACTION_UP:

				btnVoice.setBackgroundResource(R.drawable.btn_speek_selector);
				btnVoice.setTextColor(Color.parseColor("#111111"));

				if (voiceTime < 60 && !isOutTime) {

					// voiceTime above 0 means at least one 1-second tick arrived; a shorter press
					// is stopped and discarded with a toast.
					if (voiceTime > 0) {
						stopRecording();
						sendVoice();
					} else {
						// 停止录音
						stopRecording();
						ToastUtil.showShortMessage(me, "语音时间太短");
					}

				}

			}
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_msg_info);

		initView();
		setListener();
	}

	private void initView() {
		// Keeps the keyboard hidden on entry and resizes the layout when it does appear, so the
		// input bar stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		NavibarBack bar = new NavibarBack(me);

		Bundle bd = getIntent().getExtras();

		// With no extras, both the student id and the title stay null.
		if (bd != null) {
			stuIdStr = bd.getString("studentId");

			infoTitle = bd.getString("name");
		}

		bar.setTitle(infoTitle);

		layoutText = findViewById(R.id.layout_text);
		btnVoice = (Button) findViewById(R.id.btn_voice);
		ivVoice = (ImageView) findViewById(R.id.iv_voice);
		ivText = (ImageView) findViewById(R.id.iv_text);
		btnSend = (Button) findViewById(R.id.btn_send_msg);
		etMessage = (EditText) findViewById(R.id.et_sendmessage);

		lvChartContent = (RefreshLoadMoreListView) findViewById(R.id.lv_chart_content);

		config = ((GlobalApplication) getApplicationContext())
				.getPreferenceConfig();

		mAdapter = new SeeMsgInfoAdapter(me, this, config);

		lvChartContent.setAdapter(mAdapter);

		lvChartContent.setOnRefreshListener(this);
	}

	private void setListener() {
		ivVoice.setOnClickListener(this);
		ivText.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnVoice.setOnTouchListener(touchListener);
	}

	private void startRecording() {

		if (mRecorder == null) {

			mRecorder = new MediaRecorder();
		}

		// MediaRecorder needs this order: source, output format, output file, encoder, then
		// prepare before start.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		String folderName = sdPath + "/WisdomTeacher";

		File file = new File(folderName);
		if (!file.exists()) {
			new File(folderName).mkdir();
		}
		// The timestamped name gives each recording its own file; path stays in the field for
		// upload and later deletion.
		path = folderName + "/record_" + System.currentTimeMillis() + ".aac";

		mRecorder.setOutputFile(path);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e("START RECORDING", "prepare() failed");
			e.printStackTrace();
			// 无法录音：不开始录音和计时
			mRecorder.release();
			mRecorder = null;
			btnVoice.setText("按住 说话");
			ToastUtil.showShortMessage(me, "无法录音");
			return;
		}

		mRecorder.start();
		recordTime();

		
	}

	/**
	 * Creates the timer only if none is running; a daemon Timer fires first after 1 s and then
	 * every 1 s, and it only posts what = 1, because views must be touched on the handler's
	 * thread.
	 */
	private void recordTime() {
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					public void run() { // 必须是要实现的计时的方法
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}

				};
			}
			timer = new Timer(true);
			timer.schedule(task, mlTimerUnit, mlTimerUnit);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_msg:

			sendMsg();

			break;

		case R.id.iv_voice:

			// Switches the input bar to voice mode: the text row and voice icon are hidden, and
			// the hold-to-talk button and text icon are shown.
			me.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					layoutText.setVisibility(View.GONE);
					btnVoice.setVisibility(View.VISIBLE);
					ivVoice.setVisibility(View.GONE);
					ivText.setVisibility(View.VISIBLE);
				}
			});
			
			msgContent = null;
			hideKeyboard(ivVoice);
			break;

		case R.id.iv_text:

			me.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					layoutText.setVisibility(View.VISIBLE);
					btnVoice.setVisibility(View.GONE);
					ivVoice.setVisibility(View.VISIBLE);
					ivText.setVisibility(View.GONE);
				}
			});

			voiceTime = 0;

			break;
		}
	}

	private void sendMsg() {
		msgContent = String.valueOf(etMessage.getText());

		// Only an empty string is rejected; text made only of spaces is still sent.
		if (msgContent == null || msgContent.length() == 0) {
			ToastUtil.showShortMessage(me, "请输入内容");
			return;
		}
		leaveTime = getDate();
		isSendMsg = true;
		// The entry appears at once as uncommitted, before the server has answered.
		addNewData(false, null, 0, msgContent);

		commit(null, msgContent, leaveTime, 0);
	}

	private String getDate() {
		Date now = new Date();

		// Same pattern the comparators parse, so local entries sort among server entries by time.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(now);
	}

	private void addNewData(boolean isCommited, String voicePath,
			int voiceTime, String msgContent) {
		ScanAllMsgInfo entity = new ScanAllMsgInfo();

		entity.id = UUID.randomUUID().toString();
		entity.studentid = stuIdStr;
		entity.createtime = leaveTime;
		entity.publish = "1";
		entity.content = msgContent;
		// Text entries fall into the else branch as well, so they get sound null and soundlength
		// "0"; empty strings are used only when there is neither a voice path nor text.
		if (StringUtils.isEmpty(voicePath) && msgContent == null) {
			entity.sound = "";
			entity.soundlength = "";
		} else {
			entity.sound = voicePath;
			entity.soundlength = String.valueOf(voiceTime);
		}

		entity.realname = "";
		entity.stuheadphoto = "";

		entity.isCommited = isCommited;
		// Only uncommitted entries become sending, and each new send overwrites it, so a reply
		// removes the entry added most recently.
		if (!isCommited) {
			sending = entity;
		}

		msgList.add(entity);

		mAdapter.setList(msgList);

		mAdapter.notifyDataSetChanged();

		etMessage.setText("");
		// 定位到ListView的位置
		lvChartContent.setSelection(lvChartContent.getCount() - 1);
		
		hideKeyboard(btnSend);
	}

	private void commit(String path, String content, String leaveTime,
			int voiceTime) {
		// 上传文件路径
		Map<String, String> files = new HashMap<String, String>();

		// The recording is attached as file part "url" only for voice; text goes in content with
		// soundlength "0".
		if (!StringUtils.isEmpty(path)) {
			files.put("url", path);
		}

		Map<String, String> param = new HashMap<String, String>();

		param.put("teacherId", config.getString("teacherId", ""));
		param.put("studentId", stuIdStr);
		param.put("content", content);
		param.put("soundlength", String.valueOf(voiceTime));

		JSONPostRequest<BaseMsg> req = new JSONPostRequest<BaseMsg>();
		req.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseMsg>() {

			@Override
			public void onLoadComplete(BaseMsg result) {
				Message msg = handler.obtainMessage();
				
				// A null result or success == false both map to what = 0; only success carries
				// result.message on to the handler.
				if (result != null) {
					if (result.success) {
						msg.what = 2;
						msg.obj = result.message;
					} else {
						msg.what = 0;
					}
				} else {
					msg.what = 0;
				}
				
				handler.sendMessage(msg);	
			}
		});

		req.startFileUpload(
				me,
				"http://api.school.example/teacher/studentTeacherMessage/saveStudentTeacherMessage",
				BaseMsg.class, files, param);
	}

	/**
	 * Safe to call when idle: each half checks for null and mlCount is reset in every case.
	 */
	private void stopRecording() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) { // 录音太短，没有数据
				e.printStackTrace();
			}

			// Release runs even when stop threw, so the native recorder is always freed.
			mRecorder.release();
			mRecorder = null;

			btnVoice.setText("按住 说话");
		}

		if (timer != null) {
			task.cancel();
			task = null;
			timer.cancel();
			timer.purge();
			timer = null;
			handler.removeMessages(1);
		}
		mlCount = 0;
	}

	private void sendVoice() {
		
		leaveTime = getDate();
		// Marks the pending submission as voice so the reply deletes the file instead of restoring
		// text.
		isSendMsg = false;
		addNewData(false, path, voiceTime, null);
		mAdapter.setList(msgList);
		mAdapter.notifyDataSetChanged();
		etMessage.setText("");
		lvChartContent.setSelection(lvChartContent.getCount() - 1);
		
		// Content is sent empty; the audio travels as the file part with its length in seconds.
		commit(path, "", leaveTime, voiceTime);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		// 录音已释放，计时也停止，不再到时上传未录完的文件
		stopRecording();
		// player is a static field of the adapter, shared by every instance of this screen.
		if(SeeMsgInfoAdapter.player != null){
			SeeMsgInfoAdapter.player.pause();
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(SeeMsgInfoAdapter.player != null){
			// Resets the shared player on return, so it starts playback from a clean state.
			SeeMsgInfoAdapter.player.reset();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(SeeMsgInfoAdapter.player != null){
			SeeMsgInfoAdapter.player.stop();
			// Released and set to null so no later code uses the freed player.
			SeeMsgInfoAdapter.player.release();
			SeeMsgInfoAdapter.player = null;
		}

	}

	@Override
	public void onRefresh() {

		// The page advances before the check: with totalPage 3, pulls load pages 2 and 3, then
		// currentPage becomes 4 and only the refresh spinner is closed.
		currentPage++;

		if (totalPage >= currentPage) {

			HashMap<String, String> param = new HashMap<String, String>();

			param.put("teacherId", config.getString("teacherId", ""));
			param.put("studentId", stuIdStr);
			param.put("page", String.valueOf(currentPage));
			// Each page holds 8 messages, the same size onMore uses.
			param.put("rows", "8");

			JSONPostRequest<ScanAllMsg> orginDataReq = new JSONPostRequest<ScanAllMsg>();
			orginDataReq
					.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<ScanAllMsg>() {
						@Override
						public void onLoadComplete(ScanAllMsg response) {
							if (response != null) {
								if (response.success) {

									if (response.message.list != null
											&& response.message.list.size() > 0) {

										// The older page goes in front, then a HashSet removes
										// duplicates; this relies on ScanAllMsgInfo's equals and
										// hashCode, and the set loses order, so the sort that
										// follows restores it.
										msgList.addAll(0, response.message.list);

										HashSet<ScanAllMsgInfo> set = new HashSet<ScanAllMsgInfo>(
												msgList);

										msgList.clear();

										msgList.addAll(set);

										Collections.sort(msgList,
												new Comparator<ScanAllMsgInfo>() {

													@Override
													public int compare(
															ScanAllMsgInfo lhs,
															ScanAllMsgInfo rhs) {

														// Oldest first; if either createtime fails to parse,
														// the pair counts as equal (0) and keeps the order
														// it had.
														SimpleDateFormat format = new SimpleDateFormat(
																"yyyy-MM-dd HH:mm:ss",
																Locale.CHINA);

														int order = 0;

														try {
															Date leftDate = format
																	.parse(lhs.createtime);
															Date rightDate = format
																	.parse(rhs.createtime);

															if (leftDate
																	.before(rightDate)) {
																order = -1;
															} else if (rightDate.before(leftDate)) {
																order = 1;
															}
														} catch (Exception e) {
															e.printStackTrace();
														}

														return order;
													}
												});

										mAdapter.setList(msgList);

										mAdapter.notifyDataSetChanged();

									} else {

										showMessage("还没有数据...");

									}
								}
							}

							// Runs after every reply, including failures and null, so the spinner
							// always closes.
							lvChartContent.onRefreshComplete();
						}
					});

			orginDataReq.startLoad(
					me,
					null,
					"http://api.school.example/teacher/studentTeacherMessage/findStudentMessage",
					ScanAllMsg.class, param);

		} else {
			lvChartContent.onRefreshComplete();
		}
	}

	@Override
	public void onMore() {

		HashMap<String, String> param = new HashMap<String, String>();

		param.put("teacherId", config.getString("teacherId", ""));
		param.put("studentId", stuIdStr);
		// Always asks for page 1, the newest 8 messages, which are merged into what is already
		// shown.
		param.put("page", String.valueOf(1));
		param.put("rows", "8");

		Log.v("log", "" + param);

		JSONPostRequest<ScanAllMsg> moreReq = new JSONPostRequest<ScanAllMsg>();
		moreReq.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<ScanAllMsg>() {

			@Override
			public void onLoadComplete(ScanAllMsg response) {
				if (response != null) {
					if (response.success) {
						if (response.message.list != null
								&& response.message.list.size() > 0) {

							// Appends, removes duplicates and sorts by time the same way onRefresh
							// does.
							msgList.addAll(response.message.list);

							HashSet<ScanAllMsgInfo> set = new HashSet<ScanAllMsgInfo>(
									msgList);

							msgList.clear();

							msgList.addAll(set);

							Collections.sort(msgList,
									new Comparator<ScanAllMsgInfo>() {

										@Override
										public int compare(
												ScanAllMsgInfo lhs,
												ScanAllMsgInfo rhs) {

											SimpleDateFormat format = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss",
													Locale.CHINA);

											int order = 0;

											try {
												Date leftDate = format
														.parse(lhs.createtime);
												Date rightDate = format
														.parse(rhs.createtime);

												if (leftDate
														.before(rightDate)) {
													order = -1;
												} else if (rightDate.before(leftDate)) {
													order = 1;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

											return order;
										}
									});

							mAdapter.setList(msgList);

							mAdapter.notifyDataSetChanged();

							// Sets the page count onRefresh checks; it throws
							// NumberFormatException if pageCount is not numeric.
							totalPage = Integer
									.parseInt(response.message.pageCount);

							if (msgList.size() >= Integer
									.parseInt(response.message.totalCount)) {
								lvChartContent.setHasMore(false);
							}
							// Loading more is turned off after any non-empty reply, whatever
							// totalCount says.
							lvChartContent.setHasMore(false);

						} else {
							lvChartContent.setHasMore(false);
						}
					} else {
						lvChartContent.setHasMore(false);
					}
				} else {
					lvChartContent.setHasMore(false);
				}
			}
		});

		moreReq.startLoad(
				me,
				null,
				"http://api.school.example/teacher/studentTeacherMessage/findStudentMessage",
				ScanAllMsg.class, param);

		// Turned off as soon as the request starts, before any reply arrives.
		lvChartContent.setHasMore(false);
	}

}
