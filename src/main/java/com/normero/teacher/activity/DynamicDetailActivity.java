/*
 * Shows one growth-record entry passed in through the launching Intent and lets the signed-in
 * teacher read and post comments on it. onCreate calls init to read the entry and bind views,
 * then, only when an entry arrived, fillData to show the text, picture grid, video thumbnail and
 * voice clip, and loadRemarks to fetch the comment list. A video tap either opens a cached file or
 * offers to download it through downLoad, whose handler drives a progress dialog and the
 * isDownLoadingActiviated flag. Comment taps set recommentId, which sendMsg posts so a reply
 * targets the tapped comment; a successful post reloads the list and broadcasts the entry's
 * position.
 */
package com.normero.teacher.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.ExternalOverFroyoUtils;
import com.normero.android.devlib.utils.LogUtil;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.widget.NestedListView;
import com.normero.teacher.R;
import com.normero.teacher.adapter.GrowingNewsGridAdapter;
import com.normero.teacher.adapter.RemarkAdapter;
import com.normero.teacher.download.http.AsyncHttpClient;
import com.normero.teacher.download.http.FileHttpResponseHandler;
import com.normero.teacher.model.BaseMsg;
import com.normero.teacher.model.GrowingNews;
import com.normero.teacher.model.Remark;
import com.normero.teacher.model.RemarksResult;
import com.normero.teacher.utils.PlayVoiceThread;
import com.normero.teacher.widget.NavibarBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 宝贝动态 详情
 */
public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Created lazily by the download handler's onStart and reused by later downloads; onDestroy
	 * dismisses it if one exists.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Replaced on every downLoad call, so cancelRequest only reaches the most recent client.
	 */
	private AsyncHttpClient asyncHttpClient;
	private FileHttpResponseHandler fileHttpResponseHandler;
	private IConfig config;
	private GrowingNews news;
	private GrowingNewsGridAdapter gridAdapter;
	private RemarkAdapter adapter;

	/**
	 * Index of the entry in the caller's list, read from the POSITION extra (0 when absent) and
	 * sent back in the refresh broadcast after a post.
	 */
	private int pos;
	public  TextView teacherNameView, commentsView, timeView,audioLenView, tvPicNum;
	public  ImageView teacherImgView, ivVoiceMark, iv_video;
	public View soundView;
	public GridView imgGrid;
	private NestedListView listView;
	public	FrameLayout layout_video;
	/**
	 * Static, so one player is shared by every instance of this screen; created on the first voice
	 * tap, then stopped, released and nulled in onDestroy.
	 */
	public static MediaPlayer player;
	/**
	 * True while no clip is playing; onPrepared sets it false and onCompletion sets it back, so
	 * voice taps during playback do nothing.
	 */
	private boolean isPlayed = true;//定义一个标志 
	private ImageLoader imageLoader;
	private DisplayImageOptions options = null;
	private String path;
	/**
	 * Id of the comment being replied to, sent as recomentId by sendMsg; reset by the comment
	 * icon, by tapping one's own comment and after a successful post.
	 */
	private String recommentId = "-1";//新评论为-1
	/**
	 * False from confirming a video download until the handler's success or failure callback;
	 * while false, video taps only show a wait toast.
	 */
	private boolean isDownLoadingActiviated = true;
	/**
	 * The list the adapter shows and onItemClick indexes into; loadRemarks swaps in the server
	 * list and passes it to the adapter so both stay the same list.
	 */
	private List<Remark> remarks = new ArrayList<Remark>();
	private InputMethodManager inputManager =null;
	
	private TextView tvBrowse, tvCommentNum;
	private ImageView ivTrigger;
	private EditText etMsg;
	private Button btnSendMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_detail);
	        // Starts with the keyboard hidden and resizes the layout when it opens, so the comment
	        // box stays visible above it.
	        this.getWindow().setSoftInputMode(
	                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
	                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
		//获取一个InputMethodManager对象  
	        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		init();
		// init has already called finish(), but finish() does not stop onCreate, so this return
		// keeps fillData and loadRemarks from reading a null entry.
		if (news == null) { // 没有记录：界面已关闭
			return;
		}
		fillData();
		loadRemarks();
	}

	/**
	 * Reads the ITEM and POSITION extras and binds every view; it continues after finish() on a
	 * missing entry, which is why onCreate checks news again.
	 */
	private void init() {

		if (getIntent() != null && getIntent().getExtras() != null) {
			news = getIntent().getParcelableExtra("ITEM");
			pos = getIntent().getIntExtra("POSITION", 0);
		}
		if (news == null) {
			ToastUtil.showShortMessage(me, "参数错误！");
			finish();
		}

		new NavibarBack(me).setTitle("宝贝动态-详情");
		config = ((GlobalApplication) getApplicationContext()).getPreferenceConfig();
		imageLoader = ImageLoader.getInstance();
		
		// The avatar placeholder covers loading, empty URI and failure; images are cached on disk
		// and in memory, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_userphoto) // resource or drawable
		.showImageForEmptyUri(R.drawable.bg_userphoto) // resource or drawable
		.showImageOnFail(R.drawable.bg_userphoto) // resource or drawable
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		// Bound to the same list object that onItemClick indexes, before any comments are loaded.
		adapter = new RemarkAdapter(me);
		adapter.setList(remarks);
		teacherImgView = (ImageView) findViewById(R.id.teacher_avatar);
		teacherNameView = (TextView) findViewById(R.id.teacher_name);
		commentsView = (TextView) findViewById(R.id.comments);
		timeView = (TextView) findViewById(R.id.upload_time);
		soundView = findViewById(R.id.sound);
		audioLenView = (TextView) findViewById(R.id.audioLen);
		tvPicNum = (TextView) findViewById(R.id.tv_pic_num);
		ivVoiceMark = (ImageView) findViewById(R.id.iv_voice_mark);
		imgGrid = (GridView) findViewById(R.id.gv_pic);
		tvBrowse = (TextView) findViewById(R.id.tv_browse);
		tvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
		ivTrigger = (ImageView) findViewById(R.id.iv_comment);
		etMsg = (EditText) findViewById(R.id.et_send_msg);
		btnSendMsg = (Button) findViewById(R.id.btn_send_msg);
		listView = (NestedListView) findViewById(R.id.lv_dynamic_comment);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		ivTrigger.setOnClickListener(this);
		btnSendMsg.setOnClickListener(this);
		
		layout_video =(FrameLayout) findViewById(R.id.layout_video);
		iv_video = (ImageView) findViewById(R.id.iv_video);
	}

	/** 为控件匹配数据 */
	private void fillData() {
		/* 老师头像和名字 */
		imageLoader.displayImage("http://www.school-server.example" + news.teacherHeadIcon, teacherImgView, options);
		teacherNameView.setText(news.teacherName);
		commentsView.setText(news.comment);
		timeView.setText(news.time);
		
		tvBrowse.setText("(" + news.readCount + ")");
		tvCommentNum.setText("评论 (" + news.commentCount + ")");
		
		tvPicNum.setText("");
		// The picture count badge and grid are used only for a non-empty list; otherwise the grid
		// is hidden.
		if (news.pictureList != null && news.pictureList.size() > 0) {
			tvPicNum.setText(news.pictureList.size() + "");
			tvPicNum.setVisibility(View.VISIBLE);

			gridAdapter = new GrowingNewsGridAdapter(me);
			gridAdapter.setList(news.pictureList);

			// 动态改变图片大小
			if (news.pictureList != null) {
				// Column layout by picture count: 1 picture gives one 240-pixel column, 2 give two
				// of 190, and 3 or more give three of 140.
				if (news.pictureList.size() == 1) {
					imgGrid.setColumnWidth(240);
					imgGrid.setNumColumns(1);
				} else if (news.pictureList.size() == 2) {
					imgGrid.setColumnWidth(190);
					imgGrid.setNumColumns(2);
				} else {
					imgGrid.setColumnWidth(140);
					imgGrid.setNumColumns(3);
				}
			}

			imgGrid.setAdapter(gridAdapter);

		} else {
			imgGrid.setVisibility(View.GONE);
		}
		
		/** 设置宝贝动态video */
		final GrowingNews entity = news;

		// The thumbnail is shown only when a video URL exists; the click listener is attached
		// regardless, so it repeats the check.
		if (entity.video != null && !StringUtils.isEmpty(entity.video.videoUrl)) {
			layout_video.setVisibility(View.VISIBLE);			
			imageLoader.displayImage("http://www.school-server.example"+entity.video.firstFramePic, iv_video,options);
		} else {
			layout_video.setVisibility(View.GONE);
		}

		iv_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 视频正在下载 */
				if (!isDownLoadingActiviated) {
					ToastUtil.showShortMessage(me, "视频正在下载，请稍后...");
					return;
				}
				if (entity.video == null || StringUtils.isEmpty(entity.video.videoUrl)) {
					return;
				}
				/* 播放视频逻辑 */
				final String videoUrl = entity.video.videoUrl;
				File cacheDir = ExternalOverFroyoUtils.getDiskCacheDir(me, "WisdomParents_Video");
				// The cache name is the URL's last segment with its leading slash, e.g.
				// "/a/b/clip.mp4" yields "/clip.mp4"; java.io.File collapses the doubled
				// separator.
				File file = new File(cacheDir.getAbsolutePath() + "/" + videoUrl.substring(videoUrl.lastIndexOf("/")));
				// Missing file asks before downloading; an existing file opens the player screen
				// with its absolute path.
				if (!file.exists()) {
					// 文件不存在 提示是否下载
					AlertDialog.Builder builder = new AlertDialog.Builder(me);
					builder.setTitle("下载视频文件");
					builder.setMessage("你是否要下载该视频文件？");
					builder.setCancelable(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {

								// Cleared before the request starts so further video taps are
								// refused until a download callback sets it back.
								isDownLoadingActiviated = false;
								// The first argument is the file-name segment used for the local
								// path, the second the full server URL.
								downLoad(videoUrl.substring(videoUrl.lastIndexOf("/")), "http://www.school-server.example" + entity.video.videoUrl);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining leaves the flag enabled so the video can be tapped again.
							isDownLoadingActiviated = true;
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					// 文件存在
					Intent intent = new Intent(me, PlayVideoActivity.class);
					intent.putExtra("video_path", file.getAbsolutePath());
					startActivity(intent);
				}
			}
		});
		
		// Final copy so the media player callbacks can reach the mark view.
		final ImageView voiceMark = ivVoiceMark;
		
		if (news.audio != null){
			soundView.setVisibility(View.VISIBLE);
			String len = news.audio.soundLength;
			if(len.contains(".")){
				// Keeps one decimal of a fractional length, for example "3.75" becomes "3.7" and
				// "12.5" stays "12.5".
				len = len.substring(0, Math.min(len.length(), len.indexOf('.') + 2));
			}
			// The length is shown with a trailing double-quote character as its unit mark.
			audioLenView.setText(len+"\"");
			soundView.setOnClickListener(new View.OnClickListener(){
			
				@Override
				public void onClick(View arg0) {
					// Acts only when nothing is playing; a tap during playback neither stops nor
					// restarts the clip.
					if(isPlayed){
					// The shared static player is created on first use and reused for later taps.
					if(player == null){
						player = new MediaPlayer();				
					}
						LogUtil.info("SoundSTR----->" + news.audio.url);
						if (!StringUtils.isEmpty(news.audio.url)){		
							path = "http://www.school-server.example"+news.audio.url;
							if(player != null && player.isPlaying()){
								player.stop();
							}
							// reset returns the player to its idle state, which MediaPlayer
							// requires before setDataSource can be called again.
							player.reset();
							try {
								File cacheDir = ExternalOverFroyoUtils.getDiskCacheDir(me, "WindomTeacher_Voice/");
								// The voice cache is keyed by the audio URL path placed under the
								// cache directory.
								File file = new File(cacheDir.getAbsolutePath() + "/" + news.audio.url);
								// Uncached clips start PlayVoiceThread with the relative and full
								// URL and stream from the network for this tap; cached clips play
								// from the local file.
								if(!file.exists()){
									try {
										PlayVoiceThread playVoiceThread = new PlayVoiceThread(me, news.audio.url, path); 
										playVoiceThread.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
									player.setDataSource(path);
								}else{
									player.setDataSource(file.getAbsolutePath());
								}
							} catch (IOException e) {
								e.printStackTrace();
								ToastUtil.showShortMessage(me, "音频播放失败");
								return;
							}
							try {
								player.setAudioStreamType(AudioManager.STREAM_MUSIC);
								player.setLooping(false);
								// prepareAsync returns at once; onPrepared later starts playback,
								// hides the mark and clears isPlayed, and completion restores
								// both.
								player.prepareAsync();
								player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										isPlayed = false;
										player.start();
										voiceMark.setVisibility(View.INVISIBLE);
									}
								});
								player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer arg0) {
										voiceMark.setVisibility(View.VISIBLE);
										isPlayed = true;
									}
								});
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						} else {
							ToastUtil.showShortMessage(me, "音频路径为空...");
							return;
						}
					
				
				}
				}
			});
			
		} else {
			soundView.setVisibility(View.GONE);
		}
	}
	
	/** 下载资源 */
	private void downLoad(String resName, String url) {

		// The download target is the video cache directory joined with the file-name segment.
		String tempDownLoadPath = ExternalOverFroyoUtils.getDiskCacheDir(me, "WisdomParents_Video/" + resName).getAbsolutePath();
		fileHttpResponseHandler = new FileHttpResponseHandler(tempDownLoadPath, true) {

			/** 下载开始 */
			@Override
			public void onStart() {
				super.onStart();
				if (mProgressDialog==null) {
					mProgressDialog = new ProgressDialog(me);
				}
				mProgressDialog.setMessage("正在下载,请稍等...");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(100);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}

			/** 下载过程 progress 当前百分比 */
			@Override
			public void onProgress(long totalSize, long currentSize, long speed) {
				super.onProgress(totalSize, currentSize, speed);
				// Uses long arithmetic: currentSize 3,000,000 of totalSize 12,000,000 gives
				// 300,000,000 / 12,000,000 = 25; multiplying by 100 first keeps small fractions
				// from truncating to 0.
				int downloadPercent = (int) (100l * currentSize / totalSize);
				if (mProgressDialog!=null) {
					mProgressDialog.setProgress(downloadPercent);
				}

			}
			/** 下载结束 */
			@Override
			public void onSuccess(byte[] binaryData) {
				super.onSuccess(binaryData);
				if (mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				// Re-enables video taps once the file has been written.
				isDownLoadingActiviated = true;
				ToastUtil.showShortMessage(me, "下载成功");
			}

			/** 下载失败 */
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				ToastUtil.showShortMessage(me, "下载失败,不存在该视频资源！");
				// Failure also re-enables taps and drops the dialog, so the next download builds a
				// fresh one.
				isDownLoadingActiviated = true;
				mProgressDialog.dismiss();
				mProgressDialog = null ;
			}
		};

		fileHttpResponseHandler.getTempFile();
		asyncHttpClient = new AsyncHttpClient();

		fileHttpResponseHandler.setInterrupt(false);
		fileHttpResponseHandler.setPreviousFileSize(0);

		/* 调用下载方法 */
		asyncHttpClient.download(me, url, fileHttpResponseHandler);

	}

	/** 取消下载请求 */
	public void cancelRequest(boolean mayInterruptIfRunning) {
		// Does nothing when no download was ever started.
		if (asyncHttpClient != null) {
			asyncHttpClient.cancelRequests(me, mayInterruptIfRunning);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开时取消视频下载，其回调不再用到本界面的进度框
		cancelRequest(true);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// The static player is released and nulled so the next screen instance creates a fresh
		// one.
		if(player !=null){
			player.stop();
			player.release();
			player = null;
		}
	};
	
	@Override
	public void onClick(View v) {
		// The comment icon starts a new top-level comment; the send button posts the typed text.
		switch (v.getId()) {
			case R.id.iv_comment:
				etMsg.setHint("评论");
				recommentId = "-1";
				// toggleSoftInput shows the keyboard when hidden and hides it when shown.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btn_send_msg:
				sendMsg();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The position indexes remarks directly, which relies on the adapter holding the same list
		// in the same order, as loadRemarks ensures.
		Remark remark = remarks.get(position);
		// Tapping one's own comment resets the hint and the reply target.
		if (remark.senderId.equals(config.getString("teacherId", ""))) {
			etMsg.setHint("");
			etMsg.setHint("评论");
			recommentId = "-1";
		} else {
			// Replying to someone else names them in the hint and targets their comment id.
			etMsg.setHint("回复 " +remark.senderName);
			recommentId = remark.id;
		}
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void sendMsg(){

		// Blank input is rejected before any request is built.
		if (StringUtils.isBlank(etMsg.getText().toString())) {
			ToastUtil.showShortMessage(me, "您还没有输入任何内容！");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The teacher id comes from preferences, empty when unset; the same sender fields are sent
		// when loading comments.
		params.put("senderId", config.getString("teacherId", ""));
		params.put("senderType", "1");
		params.put("recordId", news.id);
		params.put("recomentId", recommentId);
		params.put("cmtContent", etMsg.getText().toString());

		JSONPostRequest<BaseMsg> request = new JSONPostRequest<BaseMsg>();
		request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseMsg>() {
			@Override
			public void onLoadComplete(BaseMsg result) {
				if (result != null) {
					ToastUtil.showShortMessage(me, result.message);
					// On success the list is reloaded, the box cleared, and a broadcast carries
					// pos so the list screen can refresh that entry.
					if(result.success){
						loadRemarks();
						etMsg.setText("");
						// 回复已发出，下一条是新评论
						etMsg.setHint("评论");
						recommentId = "-1";
						Intent intent = new Intent("REFRESH_GROWING_RECORDS");
						intent.putExtra("POSITION", pos);
						sendBroadcast(intent);
					}
				} else {
					ToastUtil.showShortMessage(me, "提交评论失败！");
				}
			}
		});
		request.startLoad(me, "正在提交评论...", "http://www.school-server.example/family/reportViewed/comment", BaseMsg.class, params);
	
	}

	private void loadRemarks() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("senderId", config.getString("teacherId", ""));
		params.put("senderType", "1");
		params.put("recordId", news.id);

		JSONPostRequest<RemarksResult> request = new JSONPostRequest<RemarksResult>();
		request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<RemarksResult>() {
			@Override
			public void onLoadComplete(RemarksResult result) {
				if (result != null) {
					if (result.success) {
						// Replaces the field with the server list; the sorted list is then handed
						// to the adapter.
						remarks = result.message.list;
						// 按时间升序
						Collections.sort(remarks, new Comparator<Remark>() {
							@Override
							public int compare(Remark lhs, Remark rhs) {
								// Both times are parsed as "yyyy-MM-dd HH:mm"; e.g. lhs 09:05 and
								// rhs 10:30 on the same day gives -1, so older comments come
								// first. Blank or unparsable times compare equal, and the stable
								// sort keeps those in server order.
								if (!StringUtils.isBlank(lhs.time) && !StringUtils.isBlank(rhs.time)) {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
									try {
										Date dTime = sdf.parse(rhs.time);
										Date cTime = sdf.parse(lhs.time);
										if (dTime.before(cTime)) {
											return 1;
										} else if (cTime.before(dTime)) {
											return -1;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								return 0;
							}
						});

						adapter.setList(remarks);
						// The count is recomputed from the loaded list, replacing the commentCount
						// shown by fillData.
						tvCommentNum.setText("评论 (" + remarks.size() + ")");
					} else {
						showMessage("加载评论列表失败！");
					}
				} else {
					ToastUtil.showShortMessage(me, "加载评论列表失败！");
				}

				// Set after every load outcome, so an empty or failed list shows the empty
				// placeholder.
				listView.setEmptyView(findViewById(R.id.empty));
			}
		});
		request.startLoad(me, "正在加载评论...", "http://www.school-server.example/teacher/studentGrowupRecord/GrowthRecordComment", RemarksResult.class, params);
	}
}
