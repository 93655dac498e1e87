/*
 * Shows one student's profile header and a paged, pull-to-refresh list of that student's growth
 * records, with actions to phone a contact and to post a new record. The student, its id and the
 * class name come from the launching extras. refreshGrowingNews loads page 0 and sets currPage to
 * 1, after which loadGrowingNews fetches later pages, merging them, removing duplicates and
 * sorting newest first. A receiver registered in onCreate and unregistered in onDestroy either
 * bumps one record's comment count or triggers a full refresh. Voice playback state is held in
 * public static fields.
 */
package com.normero.teacher.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.LogUtil;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.widget.pagelist.RefreshLoadMoreListView;
import com.normero.teacher.R;
import com.normero.teacher.adapter.GrowingRecordAdapter;
import com.normero.teacher.model.GrowingNews;
import com.normero.teacher.model.GrowingNewsResult;
import com.normero.teacher.model.Student;
import com.normero.teacher.service.MediaPlayerService;
import com.normero.teacher.widget.NavibarBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GrowingRecordDetailActivity extends BaseActivity implements
		RefreshLoadMoreListView.OnRefreshListener {

	/**
	 * Set when the playback service binds and cleared when it disconnects; it is static, so it can
	 * be reached without this instance.
	 */
	static public MediaPlayerService mMediaPlayerService;// 语音播放服务
	/**
	 * Turned off when the player reports it is prepared and turned back on when playback
	 * completes; other actions leave it unchanged.
	 */
	public static boolean isAllowPaly = true;// 是否允许进行播放
	private ImageView baby_avatar;// 宝贝头像
	private TextView tv_baby_name; // 宝贝姓名
	private TextView tv_class_name; // 班级
	private ImageView btn_call_phone; // 打电话
	private View backLayout; // 返回
	private View moreLayout; // 添加成长说说

	private RefreshLoadMoreListView contentListView;
	Calendar calendar = Calendar.getInstance();

	/**
	 * Id sent with every record request and handed on to the posting screen.
	 */
	private String stuentId = "";
	/**
	 * Next page to request: 0 before any load, 1 right after a refresh, then one higher for each
	 * non-empty page.
	 */
	private int currPage = 0; // 当前页
	/**
	 * Page count from the last paged response; paging stops once currPage passes it.
	 */
	private int totalPage = 0; // 总页数
	/**
	 * Records in display order, newest first, after duplicates are removed through a HashSet.
	 */
	private List<GrowingNews> growingNewsList = new ArrayList<GrowingNews>();
	private GrowingRecordAdapter newsAdapter;
	private ImageLoader imageLoader;
	private String telNo = "";
	private String className = "";

	private PopupWindow popWin = null;
	private Student student;

	private DisplayImageOptions options = null;

	private ServiceConnection mPlaybackConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mMediaPlayerService = ((MediaPlayerService.LocalBinder) service)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mMediaPlayerService = null;
		}
	};

	/**
	 * 接受语音播放广播
	 */
	BroadcastReceiver mPlayerEvtReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("com.microchid.mediaplayerservice.prepared")) {
				// 准备中
				isAllowPaly = false;
			} else if (action.equals("com.microchid.mediaplayerservice.playcompleted")) {
				// 播放结束
				isAllowPaly = true;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growing_record_detail);
		// Listens for the refresh action handled by the receiver below; the matching
		// unregisterReceiver call is in onDestroy.
		registerReceiver(receiver, new IntentFilter("REFRESH_GROWING_RECORDS"));
		// 声明imageLoader
		imageLoader = ImageLoader.getInstance();
		// Loading, an empty URI and a failure all show the same default photo; images are cached
		// in memory and on disk and fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo_default) // resource
																// or
																// drawable
				.showImageForEmptyUri(R.drawable.photo_default) // resource or
																// drawable
				.showImageOnFail(R.drawable.photo_default) // resource or
															// drawable
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		init();
		initListener();
	}

	private void init() {
		NavibarBack back = new NavibarBack(me);
		back.setTitle("宝贝主页");

		contentListView = (RefreshLoadMoreListView) findViewById(R.id.content_list_view);

		contentListView.setOnRefreshListener(this);// 下拉刷新

		baby_avatar = (ImageView) findViewById(R.id.baby_avatar);
		tv_baby_name = (TextView) findViewById(R.id.tv_baby_name);
		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		btn_call_phone = (ImageView) findViewById(R.id.btn_call_phone);

		backLayout = findViewById(R.id.btn_back_layout);
		moreLayout = findViewById(R.id.btn_more_layout);

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			stuentId = bd.getString("studentId");
			LogUtil.info("studentId---" + stuentId);
			student = bd.getParcelable("student");
			className = bd.getString("className");

		}
		// Without a student extra the header stays blank and telNo stays empty, so the contact
		// menu shows no dial button.
		if (student != null) {
			tv_baby_name.setText(student.name);
			telNo = student.linkphone;
			tv_class_name.setText(className);
			// stuheadphoto is appended as a path to the server host.
			this.imageLoader.displayImage("http://www.school-platform.example"
					+ student.stuheadphoto, baby_avatar, options);
		}

		newsAdapter = new GrowingRecordAdapter(me);
		contentListView.setAdapter(newsAdapter);

	}

	private void initListener() {
		btn_call_phone.setOnClickListener(listener);
		backLayout.setOnClickListener(listener);
		moreLayout.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_call_phone:
				// Any open menu is closed first, so only one popup exists at a time.
				dismissMenu();
				showMenu(telNo);
				break;
			case R.id.btn_back_layout:
				me.finish();
				break;
			case R.id.btn_more_layout:
				dismissMenu();

				Bundle bd = new Bundle();
				bd.putString("studentId", stuentId);
				bd.putParcelableArrayList("classList",
						getIntent().getParcelableArrayListExtra("classList"));
				bd.putParcelable("student", student);
				bd.putString("FROM_EDIT", "edit");
				startActivity(SendDynamicActivity.class, bd);

				break;
			default:
				break;
			}
		}
	};

	private void showMenu(final String telNo) {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_poup_win_contacts, null);
		TextView tvTelNo = (TextView) view.findViewById(R.id.tv_pop_tel_no);
		Button dialBtn = (Button) view.findViewById(R.id.btn_call);
		Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);

		// An empty number shows placeholder text and hides the dial button, so no call is started
		// with an empty number.
		if (StringUtils.isEmpty(telNo)) {
			tvTelNo.setText("暂无联系人号码");
			dialBtn.setVisibility(View.GONE);
		} else {
			tvTelNo.setText(telNo);
			dialBtn.setVisibility(View.VISIBLE);
		}
		dialBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + telNo));
				startActivity(callIntent);
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMenu();
			}
		});

		// After setFocusable(false) and setOutsideTouchable(false), outside touches do not close
		// the popup; the cancel button and dismissMenu do.
		popWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popWin.setFocusable(false);
		popWin.setOutsideTouchable(false);
		popWin.setAnimationStyle(R.style.popuStyle);
		if (popWin != null && !popWin.isShowing()) {
			popWin.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Clears popWin after dismissing, so the next showMenu builds a fresh window; a closed or
	 * absent popup is left alone.
	 */
	public void dismissMenu() {
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
			popWin = null;
		}
	}

	@Override
	public void onRefresh() {
		/** 获取成长记事 */
		refreshGrowingNews();
	}

	@Override
	public void onMore() {
		/** 加载下一页的成长记事 */
		loadGrowingNews();
	}

	private void loadGrowingNews() {
		// currPage 0 always sends a request; otherwise paging stops once the next page is beyond
		// totalPage. For example, totalPage 3 and currPage 4 turn off load-more without a request.
		if (currPage != 0 && currPage > totalPage) {
			contentListView.setHasMore(false);
			return;
		} else {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("num", currPage + "");// 请求第几页
			params.put("studentId", stuentId);// 学生Id

			JSONPostRequest<GrowingNewsResult> request = new JSONPostRequest<GrowingNewsResult>();
			request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<GrowingNewsResult>() {
				@Override
				public void onLoadComplete(GrowingNewsResult response) {
					if (response != null) {
						if ("true".equals(response.success)) {
							if (response.message.list != null
									&& response.message.list.size() > 0) {

								// currPage advances only when the page held records, so an empty
								// page does not move paging on.
								currPage++;
								growingNewsList.addAll(response.message.list);
								totalPage = Integer
										.parseInt(response.message.pageCount);

								// Passing the list through a HashSet drops records already held
								// but loses their order, so the list is sorted again by time,
								// newest first (rhs compared with lhs).
								Set<GrowingNews> set = new HashSet<GrowingNews>(
										growingNewsList);
								growingNewsList.clear();
								growingNewsList.addAll(set);
								Collections.sort(growingNewsList,
										new Comparator<GrowingNews>() {

											@Override
											public int compare(GrowingNews lhs,
													GrowingNews rhs) {
												return rhs.time
														.compareTo(lhs.time);
											}
										});

								newsAdapter.setList(growingNewsList);
								newsAdapter.notifyDataSetChanged();

								// Load-more ends when the merged list matches the server total,
								// for example 25 records held with totalCount 25.
								int totalCount = Integer
										.parseInt(response.message.totalCount);
								if (growingNewsList.size() == totalCount) {
									contentListView.setHasMore(false);
								}
							} else {
								// An empty page, a failed response and a null response all turn
								// off load-more.
								contentListView.setHasMore(false);
							}
						} else {
							contentListView.setHasMore(false);
						}
					} else {
						contentListView.setHasMore(false);
					}
					// Runs on every outcome, so the footer always leaves its loading state.
					contentListView.finishLoadingMore();
				}
			});
			request.startLoad(me, null,
					"http://www.school-platform.example/teacher/studentGrowupRecord/findStudentGrowupRecord",
					GrowingNewsResult.class, params);
		}
	}

	/**
	 * 获取成长记事
	 */
	private void refreshGrowingNews() {
		HashMap<String, String> params = new HashMap<String, String>();
		// A refresh always asks for page 0; once it is shown, loading more goes on from page 1.
		params.put("num", 0 + "");// 请求第几页
		params.put("studentId", stuentId);// 学生Id

		JSONPostRequest<GrowingNewsResult> request = new JSONPostRequest<GrowingNewsResult>();
		request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<GrowingNewsResult>() {
			@Override
			public void onLoadComplete(GrowingNewsResult response) {
				if (response != null) {
					if ("true".equals(response.success)) {
						if (response.message.list != null
								&& response.message.list.size() > 0) {
							// The new page replaces the held list instead of merging with it,
							// which drops records loaded from later pages.
							growingNewsList = response.message.list;

							Set<GrowingNews> set = new HashSet<GrowingNews>(
									growingNewsList);
							growingNewsList.clear();
							growingNewsList.addAll(set);
							Collections.sort(growingNewsList,
									new Comparator<GrowingNews>() {

										@Override
										public int compare(GrowingNews lhs,
												GrowingNews rhs) {
											return rhs.time.compareTo(lhs.time);
										}
									});

							newsAdapter.setList(growingNewsList);
							contentListView.setAdapter(newsAdapter);
							// Marks page 0 as loaded and turns load-more back on, in case an
							// earlier end of data turned it off.
							currPage = 1;
							contentListView.setHasMore(true);
						}
					}
				} else {
					// Only a null response shows a toast; a failed or empty response leaves the
					// old list in place.
					ToastUtil.showShortMessage(me, "加载失败！");
				}
				// Runs on every outcome, so the pull-to-refresh header always resets.
				contentListView.onRefreshComplete();
			}
		});
		request.startLoad(me, null,
				"http://www.school-platform.example/teacher/studentGrowupRecord/findStudentGrowupRecord",
				GrowingNewsResult.class, params);
	}

	// 更新评论数或重新加载成长记录列表
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A POSITION of 0 or more adds one comment to that record, for example commentCount
			// "4" becomes "5"; an index past the end of the list is ignored. Without the extra,
			// the default -1 resets paging and reloads from page 0.
			int pos = intent.getIntExtra("POSITION", -1);
			if (pos >= 0) {
				if (pos < growingNewsList.size()) {
					growingNewsList.get(pos).commentCount = String
							.valueOf(Integer.parseInt(growingNewsList.get(pos).commentCount) + 1);
				}
			} else {
				currPage = 0;
				refreshGrowingNews();
			}
			newsAdapter.setList(growingNewsList);
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters the refresh receiver, stops the playback service, then stops and releases
		// the adapter's shared static player and clears it so the next screen starts without it.
		super.onDestroy();
		unregisterReceiver(receiver);
		stopService(new Intent(this, MediaPlayerService.class));
		if (GrowingRecordAdapter.player != null) {
			GrowingRecordAdapter.player.stop();
			GrowingRecordAdapter.player.release();
			GrowingRecordAdapter.player = null;
		}
	}

}
