/*
 * Builds and sends a post for chosen students, made of text plus pictures, one voice clip or one
 * video. onClick sends each button to a picker, the camera, a recorder screen or the student
 * chooser. onActivityResult and videoBroadcastReceiver write the results into shared fields:
 * piclist, voicPath, voiceTime, videoPath, videoSeconds, stuIdBuffer and count. Pressing send runs
 * validata, then SendDynamicTask turns pictures into thumbnails and makes a plain or multipart
 * post. On success it clears the saved draft, deletes cached files and closes the screen. Adding a
 * video clears voice and pictures after a confirm dialog, and adding pictures or voice first asks
 * to drop the video.
 */
package com.normero.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.async.task.SafeAsyncTask;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.exception.MyInvokeException;
import com.normero.android.devlib.http.HttpInvoker;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.GsonUtil;
import com.normero.android.devlib.utils.LogUtil;
import com.normero.android.devlib.utils.PictureUtil;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.widget.viewbager.BadgeView;
import com.normero.teacher.R;
import com.normero.teacher.adapter.SendDynamicAdapter;
import com.normero.teacher.model.BaseMsg;
import com.normero.teacher.model.CustomGallery;
import com.normero.teacher.model.Student;
import com.normero.teacher.utils.FileUtil;
import com.normero.teacher.utils.ImageUtils;
import com.normero.teacher.widget.NavibarBack;
import com.learnncode.mediachooser.MediaChooser;
import com.learnncode.mediachooser.activity.HomeFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发送动态
 */
@SuppressLint("NewApi")
public class SendDynamicActivity extends BaseActivity implements
		View.OnClickListener {

	/** 最多输入字数 **/
	private static final int INPUT_COUNT_LIMIT = 300;
	/**
	 * Request codes for the voice recorder and the student chooser; the image picker uses 200 and
	 * the camera uses 1, so all codes handled in onActivityResult must stay distinct.
	 */
	private static final int voiceRequestCode = 12;
	private static final int addStudentsRequestCode = 13;

	private EditText etDynamiContent;/* 动态内容 */
	private TextView tvRemainWords;
	private ImageView ivCamera, ivMic, ivUser, ivVoiceDelte, ivVoice;
	private View layoutVoice; /* 语音长度布局 */
	private TextView tvVoiceTime;
	private Gallery galyPic; /* pic容器 */
	private Button sendDynamic;
	/**
	 * Extra that tells the multi-picker how many more images it may return; startImagePick sends 9
	 * minus the pictures already chosen.
	 */
	public static final String TOTAL_ALLOW_SELECTED = "total_allow_selected";
	/**
	 * True when the video was picked from the phone rather than recorded; such a file is not
	 * deleted when removed, and the post-send cleanup is skipped.
	 */
	private boolean isLocalVedio = false;
	/**
	 * Set when the voice clip is removed; while true, tapping the voice layout does not call
	 * playVoice, until a new clip arrives.
	 */
	private boolean voiceHaveDelete = false;

	/**
	 * Static so dialog callbacks and the camera result can reach the gallery adapter through the
	 * class; initView replaces it on each creation.
	 */
	public static SendDynamicAdapter adapter;
	private BadgeView badge;
	private IConfig config;
	/**
	 * Prefix of the preference key that holds the unsent draft text, teacherId + "_DYNAMIC".
	 */
	String teacherId;

	// 录制视频
	private ImageView iv_record_video;
	/**
	 * Folder for camera captures and their compressed copies, computed once from the external
	 * storage root.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/WisdomTeacher/Portrait/";
	// 录制视频
	public static final int RECORD_VIDEO_REQUEST_CODE = 1011;
	public static final int PICK_VIDEO_REQUEST_CODE = 1012;

	/**
	 * Result code the recorder screen must return for its "result_data" path to be taken as the
	 * video.
	 */
	public static final int RECORD_VIDEO_RESULT_CODE = 1022;

	/**
	 * Path of the latest camera capture; zoomBitmap swaps it for the compressed copy, and it is
	 * saved across recreation.
	 */
	private String picturePath; /* 上传图片的路径 */

	/**
	 * getCameraTempFile points this and origUri at the same file URI.
	 */
	private Uri cropUri; /* 上传图片的Uri */
	private Uri origUri; /* 原始图片的Uri */
	private File pictureFile; /* 上传的图片文件 */

	/**
	 * Chosen pictures in order; the picture at index i is uploaded as field "file" + (i + 1). The
	 * adapter holds this same list instance.
	 */
	private ArrayList<CustomGallery> piclist = new ArrayList<CustomGallery>(); /* 本地图片集合 */

	private String textContent; /* 文字内容 */
	private String voicPath; /* 上传的语音路径 */
	/**
	 * Voice length in seconds as text, sent as soundLength; empty when there is no clip.
	 */
	private String voiceTime = ""; /* 语音的长度 */
	private MediaPlayer player; /* 播放语音对象 */
	/**
	 * True while no playback is running; playVoice only acts while it is true, and the completion
	 * listener sets it back.
	 */
	private boolean isPlayed = true;

	private ArrayList<Student> selectedStudents = new ArrayList<Student>();
	private String choosedClass = ""; // 选中的班级
	/**
	 * Number of chosen students; validata refuses to send while it is zero.
	 */
	private int count = 0; // 记录学生数量
	/**
	 * Student ids, each with a comma in front, so substring(1) gives the list: ids 7 and 9 give
	 * ",7,9", which is sent as "7,9".
	 */
	private StringBuffer stuIdBuffer = new StringBuffer(); // 记录选中的学生的id
	private int totalAllowSlected = 3;
	/**
	 * Grade id returned by the student chooser and passed back when it is opened again.
	 */
	private String SelectedGradesId = "";

	ImageView video_controller;

	ImageView video_delete;

	TextView video_time;

	View video_record_layout;

	// 视频的那一帧图片保存路径
	private String videoFrameImagePath = "";

	/**
	 * Video file path; both null and "" mean no video, since every check uses StringUtils.isEmpty.
	 */
	private String videoPath = "";
	/**
	 * Video length in whole seconds, set by getBitmapsFromVideo and the broadcast receiver.
	 */
	int videoSeconds = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver registered below is unregistered in onDestroy, so the two calls must stay
		// paired.
		super.onCreate(savedInstanceState);
		// This has to be called before setContentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// set the content view
		setContentView(R.layout.activity_send_dynamic);
		// 收拾键盘避免挡住输入框
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// 添加视频广播通知
		registerReceiver(videoBroadcastReceiver, new IntentFilter(
				"lNc_videoSelectedAction"));
		// Restores state before initView, so the adapter and the student badge are built from the
		// saved lists.
		if (savedInstanceState != null) {
			picturePath = savedInstanceState.getString("picturePath", "");
			piclist = savedInstanceState.getParcelableArrayList("piclist");
			selectedStudents = savedInstanceState
					.getParcelableArrayList("selectedStudents");
		}
		initView();
	}

	/**
	 * Reply handler for commitData: on success it shows the server message, deletes cached files
	 * and closes; otherwise it shows a generic failure.
	 */
	private JSONPostRequest.OnLoadCompleteListener<BaseMsg> completeListener = new JSONPostRequest.OnLoadCompleteListener<BaseMsg>() {
		@Override
		public void onLoadComplete(BaseMsg response) {
			if (response != null && response.success) {
				showMessage(response.message);
				clearCacheFile();
				finish();
			} else {
				showMessage("提交失败...");
			}
		}
	};

	/** 初始化界面,设置监听事件 **/
	private void initView() {
		NavibarBack bar = new NavibarBack(me);
		bar.setTitle("发送动态");
		bar.saveBeforeBack = true;
		// Going back saves the draft text under the teacher's key, hides the keyboard and closes,
		// so the text reappears next time.
		bar.setOnSaveClilkListener(new NavibarBack.OnSaveClilkListener() {
			@Override
			public void onSaveClilk() {
				config.setString(teacherId + "_DYNAMIC", etDynamiContent
						.getText().toString());

				// 从这个view上面获取window token
				View view = getWindow().peekDecorView();
				// peekDecorView returns null when no decor view exists yet; there is then no
				// window token to hide the keyboard from.
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				finish();
			}
		});
		etDynamiContent = (EditText) findViewById(R.id.et_dynamic_content);
		tvRemainWords = (TextView) findViewById(R.id.tv_remaining_words);
		// The length filter caps the text at INPUT_COUNT_LIMIT characters, and the watcher shows
		// how many are left.
		etDynamiContent
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						INPUT_COUNT_LIMIT) });
		etDynamiContent.addTextChangedListener(watcher);

		iv_record_video = (ImageView) findViewById(R.id.iv_record_video);
		ivCamera = (ImageView) findViewById(R.id.iv_camera);
		ivMic = (ImageView) findViewById(R.id.iv_mic);
		ivUser = (ImageView) findViewById(R.id.iv_user);
		ivVoiceDelte = (ImageView) findViewById(R.id.iv_voice_delete);
		tvVoiceTime = (TextView) findViewById(R.id.tv_voice_time);
		ivVoice = (ImageView) findViewById(R.id.iv_voice);
		layoutVoice = findViewById(R.id.layout_voice);
		galyPic = (Gallery) findViewById(R.id.galy_pic);
		sendDynamic = (Button) findViewById(R.id.btn_send_dynamic);

		// 视频播放器
		video_controller = (ImageView) findViewById(R.id.video_controller);
		video_delete = (ImageView) findViewById(R.id.delete_video);
		video_time = (TextView) findViewById(R.id.video_time);
		video_record_layout = findViewById(R.id.video_layout);
		// The adapter shares piclist, so code that adds to piclist only needs notifyDataSetChanged
		// or setList to refresh the gallery.
		adapter = new SendDynamicAdapter(me, imageLoader);
		adapter.setList(piclist);
		galyPic.setAdapter(adapter);

		// 实现galleyy从左边开始显示
		alignGalleryToLeft(galyPic);

		// config has to be loaded before teacherId and the draft are read; the back-save listener
		// and the uploads also use it later.
		config = ((GlobalApplication) getApplicationContext())
				.getPreferenceConfig();
		teacherId = config.getString("teacherId", "");

		// Refills any unsent draft; setText fires the watcher, which updates the remaining-count
		// text.
		etDynamiContent.setText(config.getString(teacherId + "_DYNAMIC", ""));

		badge = new BadgeView(this, ivUser);
		ivCamera.setOnClickListener(this);
		ivMic.setOnClickListener(this);
		ivUser.setOnClickListener(this);
		ivVoiceDelte.setOnClickListener(this);
		layoutVoice.setOnClickListener(this);
		sendDynamic.setOnClickListener(this);
		iv_record_video.setOnClickListener(this);
		video_delete.setOnClickListener(this);
		// A "studentId" extra preselects that student: the buffer gets ",id", the count becomes 1
		// and the badge shows it.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			String stuId = bd.getString("studentId");
			if (!StringUtils.isEmpty(stuId)) {
				stuIdBuffer.append("," + stuId);
				count = 1;

				badge.setText(String.valueOf(count));
				badge.show();
			}
		}

		if (selectedStudents.size() > 0) {
			// 界面重建后按恢复的学生重新记下人数和id
			count = selectedStudents.size();
			// Clearing first drops any id appended from the "studentId" extra, so the restored
			// list alone sets the selection.
			stuIdBuffer.delete(0, stuIdBuffer.length());
			for (Student stu : selectedStudents) {
				stuIdBuffer.append("," + stu.id);
			}
			badge.setText(String.valueOf(selectedStudents.size()));
			badge.show();
		}
	}

	/**
	 * Gallery centres its items, so a negative left margin moves them to the left. Example at
	 * density 2: image 210 px, space 10 px, screen 1080 px, offset 1080 − 210 − 20 = 850, left
	 * margin −850. On a screen no wider than one image, half-widths are used instead.
	 */
	private void alignGalleryToLeft(Gallery gallery) {
		// 计算屏幕宽度
		// 通过负的左边距让Gallery从左边开始显示
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = manager.getDefaultDisplay().getWidth();

		int image_width = getsize(105);
		int space = getsize(5);

		int offset;
		if (screenWidth <= image_width) {
			offset = screenWidth / 2 - image_width / 2 - space;
		} else {
			offset = screenWidth - image_width - space * 2;
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	/**
	 * Converts dp to pixels, rounded to nearest: 105 dp at density 1.5 gives 157.5 + 0.5, cast to
	 * 158.
	 */
	public int getsize(int size) {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		return (int) (size * (dm.density) + 0.5);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("Ondestory", "SendDynamicActivity OnDestory()");
		unregisterReceiver(videoBroadcastReceiver);
		// Frees the player held for voice playback along with the activity.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate and onRestoreInstanceState.
		outState.putString("picturePath", picturePath);
		outState.putParcelableArrayList("piclist", piclist);
		outState.putParcelableArrayList("selectedStudents", selectedStudents);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			picturePath = savedInstanceState.getString("picturePath", "");
			piclist = savedInstanceState.getParcelableArrayList("piclist");
			selectedStudents = savedInstanceState
					.getParcelableArrayList("selectedStudents");
		}
	}

	/** 选取视频、拍摄提示框 **/
	private void showRecordVideoDialog() {
		// 自定义dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(me);
		// Confirming drops the voice clip and all pictures, then opens the recorder, so a recorded
		// video never sits beside them in the form.
		builder.setTitle("温馨提示");
		builder.setMessage(R.string.record_video_dialog);
		builder.setPositiveButton(R.string.sure_record_video,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the reference to the voice clip is cleared; its file stays on disk.
						layoutVoice.setVisibility(View.GONE);
						voiceHaveDelete = true;
						voicPath = null;
						voiceTime = "";

						if (piclist != null && piclist.size() > 0) {
							piclist.clear();
							SendDynamicActivity.adapter.notifyDataSetChanged();
						}

						// 去录制视频
						startActivityForResult(new Intent(me,
								RecorderActivity.class), RECORD_VIDEO_REQUEST_CODE);
					}
				});
		builder.setNegativeButton(R.string.cancel_record,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * 删除文件弹出窗
	 **/
	private void showNoRcordVideoDialog(final int type, int msg) {
		// 自定义dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(me);
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 手机里选的视频只从动态中去掉，不删除文件
						if (!StringUtils.isEmpty(videoPath) && !isLocalVedio) {
							FileUtil.deleteFileWithPath(videoPath);
						}
						video_record_layout.setVisibility(View.GONE);
						videoPath = null;
						isLocalVedio = false;
						videoSeconds = 0;

						// Resumes the chosen action, with the same nine-picture check as onClick.
						if (type == R.id.iv_mic) {
							startActivityForResult(new Intent(me,
									DynamicRecordingActivity.class),
									voiceRequestCode);
						} else if (type == R.id.iv_camera) {
							if (piclist != null && piclist.size() > 8) {
								showMessage("最多只能上传9张图片哦！");
								return;
							}
							CharSequence[] items = { "从相册选取", "手机拍照" };
							imageChooseItem(items);
						} else if (type == R.id.iv_record_video) {
							CharSequence[] items = { "从手机选取", "手机录像" };
							videoChooseItem(items);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel_record,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard before any button opens a dialog or another screen.
		hideKeyboard(v);
		switch (v.getId()) {
		case R.id.iv_record_video:
			// An existing video triggers the replace prompt; existing voice or pictures trigger
			// the prompt that discards them; otherwise the choice dialog opens at once.
			if (!StringUtils.isEmpty(videoPath)) {
				showNoRcordVideoDialog(R.id.iv_record_video,
						R.string.repeat_record_video_dialog);
			} else {
				if (!StringUtils.isEmpty(voicPath) || piclist.size() > 0) {
					// 弹出窗
					showRecordVideoDialog();
				} else {
					CharSequence[] items = { "从手机选取", "手机录像" };
					videoChooseItem(items);
				}
			}
			break;
		case R.id.iv_camera:
			if (!StringUtils.isEmpty(videoPath)) {
				showNoRcordVideoDialog(R.id.iv_camera,
						R.string.no_record_video_dialog);
			} else {
				// More than 8 means nine pictures are already chosen, which is the limit.
				if (piclist != null && piclist.size() > 8) {
					showMessage("最多只能上传9张图片哦！");
					return;
				}
				CharSequence[] items = { "从相册选取", "手机拍照" };
				imageChooseItem(items);
			}
			break;
		case R.id.iv_mic:
			if (!StringUtils.isEmpty(videoPath)) {
				showNoRcordVideoDialog(R.id.iv_mic,
						R.string.no_record_video_dialog);
			} else {
				startActivityForResult(new Intent(me,
						DynamicRecordingActivity.class), voiceRequestCode);
			}
			break;
		// Sends the current class, grade and students so the chooser can show them; its reply is
		// handled under addStudentsRequestCode.
		case R.id.iv_user:
			Intent intent = new Intent(me, ChooseBabyActivity.class);
			intent.putExtra("CHOOSED_CLASS_NAME", choosedClass);
			intent.putExtra("GRADE_ID_SELECTED", SelectedGradesId);
			intent.putExtra("TYPE", "0");
			intent.putParcelableArrayListExtra("CHOOSED_BABIES",
					selectedStudents);
			intent.putParcelableArrayListExtra("classList",
					getIntent().getParcelableArrayListExtra("classList"));
			startActivityForResult(intent, addStudentsRequestCode);
			break;
		case R.id.layout_voice:
			if (!voiceHaveDelete) {
				playVoice();
			}
			break;
		case R.id.iv_voice_delete:
			// Stops and frees any playback before hiding the clip, so a removed clip cannot keep
			// playing.
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
				player = null;
			}

			layoutVoice.setVisibility(View.GONE);
			voiceHaveDelete = true;
			voicPath = null;
			voiceTime = "";
			break;
		// Clears the video path and length only; the file itself is not deleted here.
		case R.id.delete_video:
			video_record_layout.setVisibility(View.GONE);
			videoPath = "";
			videoSeconds = 0;
			break;
		case R.id.btn_send_dynamic:
			// validata also stores the text in textContent, which the task reads.
			if (validata()) {
				new SendDynamicTask().execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Cache folder for upload thumbnails; clearCacheFile empties it after a successful send.
	 */
	private String imgPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/chengwang/images/";

	/** 生成缩略图并返回其路径 **/
	private String submitThumbnailImage(String largePath, String uploadFileName) {
		String thumbnail = "";
		File savedir = new File(imgPath);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		String largeFileName = FileUtil.getFileName(largePath);// 原图
		int point = largeFileName.lastIndexOf('.');// 获取扩展名的位置
		String Suffix = largeFileName.substring(point);
		String largeFilePath = imgPath + uploadFileName + Suffix;

		if (largeFileName.startsWith("thumb_")
				&& new File(largeFilePath).exists()) {
			thumbnail = largeFilePath;
		} else {
			// 缩略图名带上原图路径的散列，换了图片就不会用到旧的缩略图
			String thumbFileName = "thumb_" + uploadFileName + "_"
					+ Integer.toHexString(largePath.hashCode()) + Suffix;
			String theThumbnail = imgPath + thumbFileName;
			if (new File(theThumbnail).exists()) {
				thumbnail = theThumbnail;
			} else {
				try {
					ImageUtils.createImgThumbnail(me, largePath, theThumbnail,
							800, 800, 80);
					thumbnail = theThumbnail;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		LogUtil.info("thumbnail:" + thumbnail);
		return thumbnail;
	}

	/**
	 * Deletes the thumbnail cache, the voice file, the video file and the saved video frame.
	 */
	private void clearCacheFile() {
		FileUtil.clearFileWithPath(imgPath);
		if (!StringUtils.isEmpty(voicPath)) {
			FileUtil.deleteFileWithPath(voicPath);
		}
		if (!StringUtils.isEmpty(videoPath)) {
			FileUtil.deleteFileWithPath(videoPath);
		}
		if (!StringUtils.isEmpty(videoFrameImagePath)) {
			if (FileUtil.checkFilePathExists(videoFrameImagePath)) {
				FileUtil.deleteFileWithPath(videoFrameImagePath);
			}
		}
	}

	/**
	 * Sending needs at least one student and at least one of text, voice, pictures or video; each
	 * failure shows its own message.
	 */
	private boolean validata() {
		textContent = String.valueOf(etDynamiContent.getText());
		if (count > 0) {
			if (!StringUtils.isEmpty(textContent) || voicPath != null
					|| (piclist != null && piclist.size() > 0)
					|| !StringUtils.isEmpty(videoPath)) {
				return true;
			} else {
				showMessage("文字、图片、语音、视频至少要填写一种哦！");
			}
		} else {
			showMessage("请选择学生...");
		}
		return false;
	}

	/** 播放语音 **/
	private void playVoice() {
		// Acts only while no playback runs: creates the player on first use, resets it and loads
		// voicePath for one non-looping play.
		if (isPlayed) {
			if (player == null) {
				player = new MediaPlayer();
			}
			if (player != null && player.isPlaying()) {
				player.stop();
				player.release();
			}
			player.reset();
			try {
				if (player != null) {
					player.setDataSource(voicPath);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setLooping(false);
					player.prepare();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					isPlayed = false;
					player.start();
					ivVoice.setVisibility(View.INVISIBLE);
				}
			});
			// When playback ends the voice icon returns and isPlayed allows the next play.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlayed = true;
					ivVoice.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Option 0 sets up the media chooser for exactly one video, and its choice arrives through
	 * videoBroadcastReceiver rather than onActivityResult; option 1 opens the recorder.
	 */
	public void videoChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(me).setTitle("上传视频")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// Marks the video as the user's own file, so removing it or sending
							// the post leaves the file on disk.
							isLocalVedio = true;
							MediaChooser.setSelectionLimit(1);
							MediaChooser.showOnlyVideoTab();
							MediaChooser.showCameraVideoView(false);
							MediaChooser.setSelectedMediaCount(0);
							startActivity(HomeFragmentActivity.class);
						} else if (item == 1) {
							// 去录制视频
							startActivityForResult(new Intent(me,
									RecorderActivity.class), RECORD_VIDEO_REQUEST_CODE);
						}

					}
				}).create();
		imageDialog.show();
	}

	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(me).setTitle("上传图片")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							startImagePick();
						} else if (item == 1) {
							startActionCamera();
						}

					}
				}).create();
		imageDialog.show();
	}

	/** 选择图片 **/
	private void startImagePick() {
		// The multi-picker returns paths in "all_path" under request code 200.
		Intent i = new Intent("chengwang.ACTION_MULTIPLE_PICK");
		i.putExtra(TOTAL_ALLOW_SELECTED, 9 - piclist.size());
		startActivityForResult(i, 200);
		me.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 拍照 **/
	private void startActionCamera() {
		// A null URI means external storage is not mounted; getCameraTempFile has already shown a
		// toast.
		Uri output = getCameraTempFile();
		if (output == null) {
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		startActivityForResult(intent, 1);
	}

	/** 准备上传的图片文件 **/
	private Uri getCameraTempFile() {
		// Builds a name stamped yyyyMMddHHmmss under FILE_SAVEPATH and stores the path in
		// picturePath and in preferences, so the camera result can find the photo.
		Uri cropUri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.CHINA).format(new Date());
			String cropFileName = "send_dynamic_picture" + timeStamp + ".jpg";
			picturePath = FILE_SAVEPATH + cropFileName;
			config.setString("send_dynamic_picture", picturePath);
			pictureFile = new File(picturePath);
			this.cropUri = Uri.fromFile(pictureFile);
			origUri = this.cropUri;
			cropUri = this.cropUri;
		} else {
			ToastUtil.showShortMessage(me,
					"无法保存上传的头像，请检查SD卡是否挂载");
		}
		return cropUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;
		switch (requestCode) {
		// A clip is accepted only if path and length are both non-empty and the length parses
		// above zero; only then is the voice layout shown and playback allowed again.
		case voiceRequestCode:// 语音
			if (data != null) {
				Bundle bd = data.getExtras();
				if (bd != null) {
					voicPath = bd.getString("voicePath");
					voiceTime = bd.getString("voiceTime");
					if (!StringUtils.isEmpty(voicPath)
							&& !StringUtils.isEmpty(voiceTime)) {
						if (Integer.parseInt(voiceTime) > 0) {
							layoutVoice.setVisibility(View.VISIBLE);
							tvVoiceTime.setText(voiceTime + "''");
							voiceHaveDelete = false;
						}
					}
				}
			}
			break;
		case 200:// 选择图片
			// Only a confirmed pick is used; new paths are added after the existing pictures.
			if (resultCode == Activity.RESULT_OK) {
				String[] all_path = data.getStringArrayExtra("all_path");
				for (String path : all_path) {
					CustomGallery item = new CustomGallery();
					item.sdcardPath = path;
					piclist.add(item);
				}
				LogUtil.info("SendDynamic---->" + piclist);
				adapter.notifyDataSetChanged();
			}
			break;
		// zoomBitmap runs before the item is built, so the list gets the path of the rotated,
		// compressed copy, not the raw capture. The thumbnail load decides whether the capture is
		// added.
		case 1:// 拍照
			Log.e("@@@@@@@@@@@@@@@@@@PIC_PATH", picturePath);
			// 压缩照相获得的图片
			if (!StringUtils.isBlank(picturePath)) {
				bitmap = ImageUtils
						.loadImgThumbnail(picturePath, 400, 300);
				zoomBitmap(picturePath);

				if (bitmap != null) {
					CustomGallery item = new CustomGallery();
					item.sdcardPath = picturePath;
					piclist.add(item);
					SendDynamicActivity.adapter.setList(piclist);

					bitmap.recycle();
					System.gc();
				}
			}
			break;
		case addStudentsRequestCode:// 选择学生
			// The chooser's reply replaces the whole selection; the id buffer is rebuilt from it
			// and the badge shows the new count.
			if (data != null) {
				stuIdBuffer.delete(0, stuIdBuffer.length());
				selectedStudents.clear();
				choosedClass = data.getStringExtra("CLASS_SELECTED").trim();
				selectedStudents = data.getParcelableArrayListExtra("BABIES_SELECTED");
				LogUtil.info("SendDynamic--->" + selectedStudents.size());
				SelectedGradesId = data.getStringExtra("GRADE_ID_SELECTED");
				
				count = selectedStudents.size();
				badge.setText(String.valueOf(count));
				badge.show();

				for (int i = 0; i < count; i++) {
					stuIdBuffer.append("," + selectedStudents.get(i).id);

				}
			}

			break;
		case RECORD_VIDEO_REQUEST_CODE:// 录制视频
			// getBitmapsFromVideo sets videoSeconds as whole seconds plus one. Example: 900 ms
			// gives 1 and is rejected; 1500 ms gives 2 and is shown; 45000 ms gives 46 and is
			// shown as 30.
			if (resultCode == RECORD_VIDEO_RESULT_CODE) {
				videoPath = data.getStringExtra("result_data");
				if (!StringUtils.isEmpty(videoPath)) {
					// 截取第一帧显示在播放器中，否则默认显示是空白
					Bitmap bm = getBitmapsFromVideo(videoPath);
					// 判断时间长度是否可用
					// 视频时间太短，至少大于1秒，否则不显示
					if (videoSeconds > 1) {
						video_controller.setImageBitmap(bm);
						// 视频最多30秒长，否则全部按30秒来显示
						if (videoSeconds > 30) {
							videoSeconds = 30;
						}
						video_time.setText(String.valueOf(videoSeconds) + " 秒");
						video_record_layout.setVisibility(View.VISIBLE);
					} else {
						showMessage("视频时间太短，请重新录制！");
						videoPath = "";
						videoSeconds = 0;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 读取照片旋转角度
	 *
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 *
	 * @param bitmap
	 *            原图
	 * @param degrees
	 *            角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		// Returns the input when the angle is 0 or the bitmap is null. On success the original is
		// recycled; when memory runs out, the unrotated original is returned.
		if (degrees == 0 || null == bitmap) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees, bitmap.getWidth(), bitmap.getHeight());
		try {
			Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (bitmap != tempBitmap) {
				bitmap.recycle();
				bitmap = tempBitmap;
			}
		} catch (OutOfMemoryError ex) {
		}
		return bitmap;
	}

	/**
	 * Scales the photo down, rotates it upright from EXIF, and writes it as a JPEG at quality 30
	 * to a new timestamped file. picturePath and the preference then point to that copy.
	 */
	public void zoomBitmap(String path) {
		Bitmap bitmap = PictureUtil.getSmallBitmap(path);

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());

			// The angle is read from the original file, because the compressed copy keeps no EXIF
			// orientation; the rotation has to be baked into the pixels.
			int degree = readPictureDegree(path);
			if (degree > 0) {
				bitmap = rotate(bitmap, degree);
			}
			String cropFileName = "send_dynamic_picture" + timeStamp + ".jpg";
			picturePath = FILE_SAVEPATH + cropFileName;
			config.setString("send_dynamic_picture", picturePath);

			File pictureFile = new File(picturePath);
			try (FileOutputStream out = new FileOutputStream(pictureFile)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
				out.flush();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bitmap != null) {
					bitmap.recycle();
					System.gc();
				}
			}
		} else {
			ToastUtil.showShortMessage(me,
					"无法保存上传的头像，请检查SD卡是否挂载");
		}
	}

	/** 准备上传的图片文件 **/
	private Uri getUploadTempFile(Uri uri) {

		Uri cropUri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}

			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

			// 如果是标准Uri
			if (StringUtils.isEmpty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(me, uri);
			}

			String ext = getFileFormat(thePath);
			ext = StringUtils.isEmpty(ext) ? "jpg" : ext;

			String cropFileName = "send_dynamic_picture" + "." + ext;
			picturePath = FILE_SAVEPATH + cropFileName;
			config.setString("send_dynamic_picture", picturePath);
			pictureFile = new File(picturePath);
			cropUri = Uri.fromFile(pictureFile);
			this.cropUri = cropUri;
		} else {
			ToastUtil.showShortMessage(me,
					"无法保存上传的头像，请检查SD卡是否挂载");
		}
		return cropUri;
	}

	/** 获取文件扩展名 **/
	private String getFileFormat(String fileName) {
		String s = "";
		if (StringUtils.isEmpty(fileName)) {
			return s;
		}
		int point = fileName.lastIndexOf('.');
		return point < 0 ? s : fileName.substring(point + 1);
	}

	/**
	 * 获取视频的第一帧图片，并记录视频时长
	 */
	public Bitmap getBitmapsFromVideo(String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);
		String time = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		videoSeconds = Integer.valueOf(time) / 1000;
		videoSeconds++;
		int frameMillis = 1;
		Bitmap bitmap = retriever
				.getFrameAtTime(TimeUnit.MICROSECONDS.convert(
						frameMillis, TimeUnit.MILLISECONDS));
		videoFrameImagePath = Environment.getExternalStorageDirectory()
				+ File.separator + "videoScreenShot.jpg";
		try {
			retriever.release();
			ImageUtils.saveImageToSD(me, videoFrameImagePath, bitmap, 70);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	// 监听输入框字数
	private TextWatcher watcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Remaining count is the limit minus the current length: 120 characters leave 180.
			int number = INPUT_COUNT_LIMIT - s.length();
			tvRemainWords.setText("您还可以输入" + number + "个字");

			selectionStart = etDynamiContent.getSelectionStart();
			selectionEnd = etDynamiContent.getSelectionEnd();
			// Above the limit, it deletes the character before the cursor and puts the text and
			// cursor back.
			if (temp.length() > INPUT_COUNT_LIMIT) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionEnd;
				etDynamiContent.setText(s);
				etDynamiContent.setSelection(tempSelection);
			}
		}
	};

	/**
	 * Posts through JSONPostRequest with completeListener. With no voice and no pictures it uses
	 * the no-file endpoint; otherwise voice goes as "file10" and pictures as "file1" to "file9",
	 * so the field names never clash.
	 */
	private void commitData() {
		// 提交动态
		Map<String, String> param = new HashMap<String, String>();
		// substring(1) drops the leading comma; validata's student check ensures the buffer is not
		// empty.
		param.put("studentIds", stuIdBuffer.substring(1));
		param.put("content", textContent);
		param.put("publisher", config.getString("teacherPetName", ""));
		param.put("publisherHeaderUrl",
				config.getString("teacherHeadphotoImgUrl", ""));

		LogUtil.info("" + param);
		JSONPostRequest<BaseMsg> dynamicReq = new JSONPostRequest<BaseMsg>();
		dynamicReq.setOnLoadCompleteListener(completeListener);
		if (StringUtils.isEmpty(voicPath) && piclist.size() <= 0) {
			dynamicReq
					.startLoad(
							me,
							"正在提交...",
							"http://www.school-server.example/teacher/studentGrowupRecord/saveStudentGrowupRecordNoFile",
							BaseMsg.class, (HashMap) param);
		} else {
			Map<String, String> files = new HashMap<String, String>();
			if (!StringUtils.isEmpty(voicPath)) {
				files.put("file10", voicPath);
			}

			if (piclist != null && piclist.size() > 0) {
				String thumPath = "";
				for (int i = 0; i < piclist.size(); i++) {
					thumPath = submitThumbnailImage(piclist.get(i).sdcardPath, "file"
							+ (i + 1));
					files.put("file" + (i + 1), thumPath);
				}

			}

			param.put("soundLength", voiceTime);

			dynamicReq.startFileUpload(me,
					"http://www.school-server.example/teacher/studentGrowupRecord/saveStudentGrowupRecord", BaseMsg.class,
					files, param);
		}
	}

	/** 发送动态 **/
	private class SendDynamicTask extends SafeAsyncTask<BaseMsg> {
		@Override
		protected void onPreExecute() throws Exception {
			super.onPreExecute();
			showProgress("正在发布");
			System.gc();
		}

		@Override
		public BaseMsg call() throws Exception {
			ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

			paramList.add(new BasicNameValuePair("studentIds", stuIdBuffer
					.substring(1)));
			paramList.add(new BasicNameValuePair("content", textContent));
			paramList.add(new BasicNameValuePair("publisher", config
					.getString("teacherPetName", "")));
			paramList.add(new BasicNameValuePair("publisherHeaderUrl", config
					.getString("teacherHeadphotoImgUrl", "")));
			paramList.add(new BasicNameValuePair("deviceType", Build.MODEL));

			String jsonStr;
			Map<String, File> mFileUploads = new HashMap<String, File>();
			BaseMsg modle = null;

			// Voice is attached only if its file still exists, and soundLength goes with it.
			if (!StringUtils.isEmpty(voicPath)) {
				if (FileUtil.checkFilePathExists(voicPath)) {
					mFileUploads.put("file10", new File(voicPath));
					paramList.add(new BasicNameValuePair("soundLength",
							voiceTime));
				}
			}

			// A video goes with its first-frame image if that file exists, and with playLength in
			// seconds.
			if (!StringUtils.isEmpty(videoPath)) {
				if (FileUtil.checkFilePathExists(videoPath)) {
					mFileUploads.put("fileVideo", new File(videoPath));
					if (!StringUtils.isEmpty(videoFrameImagePath)) {
						if (FileUtil.checkFilePathExists(videoFrameImagePath)) {
							mFileUploads.put("firstFramePic", new File(
									videoFrameImagePath));
						}
					}
					paramList.add(new BasicNameValuePair("playLength",
							String.valueOf(videoSeconds)));
				}
			}

			// Each picture becomes a thumbnail; one that could not be made, giving "", is left
			// out, so field numbers can skip.
			if (piclist != null && piclist.size() > 0) {
				String thumPath = "";
				for (int i = 0; i < piclist.size(); i++) {
					thumPath = submitThumbnailImage(piclist.get(i).sdcardPath, "file"
							+ (i + 1));
					if (FileUtil.checkFilePathExists(thumPath)) {
						mFileUploads.put("file" + (i + 1), new File(thumPath));
					}
				}

			}

			try {
				// The plain endpoint is used only when no voice, pictures or video are set;
				// otherwise the multipart form with the gathered files is posted.
				if (StringUtils.isEmpty(voicPath) && piclist.size() <= 0
						&& StringUtils.isEmpty(videoPath)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("studentIds", stuIdBuffer.substring(1));
					params.put("content", textContent);
					params.put("publisher",
							config.getString("teacherPetName", ""));
					params.put("publisherHeaderUrl",
							config.getString("teacherHeadphotoImgUrl", ""));
					params.put("deviceType", Build.MODEL);

					jsonStr = HttpInvoker
							.post("http://www.school-server.example/teacher/studentGrowupRecord/saveStudentGrowupRecordNoFile",
									params);

					 modle = GsonUtil.jsonToBean(jsonStr,
							BaseMsg.class);
				} else {
					jsonStr = HttpInvoker.postWithFiles("http://www.school-server.example/teacher/studentGrowupRecord/saveStudentGrowupRecord",
							paramList, mFileUploads);
					LogUtil.info("jsonStr:" + jsonStr);
					modle = GsonUtil.jsonToBean(jsonStr,
							BaseMsg.class);
				}

			} catch (MyInvokeException e) {
				e.printStackTrace();
			}
			return modle;
		}

		@Override
		protected void onSuccess(BaseMsg t) throws Exception {
			super.onSuccess(t);
			// On success the saved draft is cleared. File cleanup is skipped whole when the video
			// came from the phone, so the user's file is kept.
			if (t != null && t.success) {
				config.setString(teacherId + "_DYNAMIC", "");
				showMessage(t.message);

				if (!isLocalVedio) {
					clearCacheFile();
				}
				// Only screens opened with FROM_EDIT "edit" broadcast the refresh of the growth
				// records list.
				if (!StringUtils.isBlank(getIntent().getStringExtra("FROM_EDIT"))) {
					if ("edit".equals(getIntent().getStringExtra("FROM_EDIT"))) {
						// 通知刷新成长记录页面
						Intent intent = new Intent("REFRESH_GROWING_RECORDS");
						sendBroadcast(intent);
					}
				}

				finish();
			} else {
				showMessage(t != null ? t.message : "提交失败...");
			}
		}

		@Override
		protected void onFinally() throws RuntimeException {
			super.onFinally();
			disProgress();
		}

	}

	/**
	 * Takes the first path from the "list" extra. getBitmapsFromVideo gives the frame, then the
	 * duration is read again without the +1 and only 2 to 29 seconds are accepted: 1500 ms gives 1
	 * and is rejected, 25000 ms is accepted, 30000 ms is rejected. Any exception shows the
	 * cannot-play toast.
	 */
	BroadcastReceiver videoBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<String> vedioPaths = intent.getStringArrayListExtra("list");
			videoPath = vedioPaths.get(0);
			if (!StringUtils.isBlank(videoPath)) {
				try {
					Bitmap bm = getBitmapsFromVideo(videoPath);
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(videoPath);
					String time = retriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					retriever.release();
					videoSeconds = Integer.valueOf(time) / 1000;
					if (videoSeconds > 1 && videoSeconds < 30) {
						video_controller.setImageBitmap(bm);
						video_time.setText(String.valueOf(videoSeconds) + " 秒");
						video_record_layout.setVisibility(View.VISIBLE);
					} else {
						showMessage("视频时间太长，请重新选择！视频时间限制为30秒以内。");
						videoPath = "";
						videoSeconds = 0;
					}
				} catch (Exception e) {
					ToastUtil.showShortMessage(me,"该视频不能播放！请重新选择！");
				}
			} else {
				ToastUtil.showShortMessage(me,"视频路径不正确！请重新选择！");
			}
		}
	};
}
