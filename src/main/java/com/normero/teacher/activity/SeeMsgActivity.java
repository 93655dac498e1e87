/*
 * Shows a teacher's list of messages from parents, loaded from a server page by page into a
 * pull-to-refresh, load-more list. initView reads the teacher id from preferences, and onRefresh
 * and onMore send it with every request. Both response handlers rebuild the shared list in the
 * same order before handing it to the adapter: unread dated entries, then read dated entries, then
 * undated ones. Tapping an entry marks it read, opens the detail screen for that student and
 * broadcasts a badge decrement. The fields currentPage and totalPage decide which page onMore asks
 * for and when loading stops.
 */
package com.normero.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.widget.pagelist.RefreshLoadMoreListView;
import com.normero.teacher.R;
import com.normero.teacher.adapter.SeeMsgAdapter;
import com.normero.teacher.config.Constants;
import com.normero.teacher.model.ScanAllMsg;
import com.normero.teacher.model.ScanAllMsgInfo;
import com.normero.teacher.widget.NavibarBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 家长留言列表
 */
public class SeeMsgActivity extends BaseActivity
	implements RefreshLoadMoreListView.OnRefreshListener{
	
	/**
	 * currentPage is the last page loaded; a successful refresh resets it to 1. totalPage changes
	 * only when a load-more response supplies its pageCount.
	 */
	private int currentPage = 0,totalPage = 1;
	
	private RefreshLoadMoreListView lvSeeMag;
	private GlobalApplication global;
	private IConfig config;
	private String teacherId;
	/**
	 * This list is shared by both load callbacks and passed to the adapter, so it always holds
	 * every entry shown on screen.
	 */
	private ArrayList<ScanAllMsgInfo> list = new ArrayList<ScanAllMsgInfo>();
	private SeeMsgAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_msg);
		
		initView();
	}
	
	
	private void initView(){
		new NavibarBack(me).setTitle("家长留言");
		global = (GlobalApplication) getApplicationContext();
		config = global.getPreferenceConfig();
		// An empty string is used when no teacher id is stored, and it is sent unchanged as the
		// request parameter.
		teacherId = config.getString("teacherId", "");
		
		
		lvSeeMag = (RefreshLoadMoreListView) findViewById(R.id.lv_see_msg);
		lvSeeMag.setOnRefreshListener(this);
		adapter = new SeeMsgAdapter(me);
		lvSeeMag.setAdapter(adapter);
		
		lvSeeMag.setOnItemClickListener(listener);
	}
	
	
	private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ScanAllMsgInfo item=(ScanAllMsgInfo) parent.getItemAtPosition(position);
			// The read flag changes only in memory, so the entry is redrawn as read but keeps its
			// position until the next load regroups the list.
			item.isread=true;
			adapter.notifyDataSetChanged();
			Bundle bd=new Bundle();
			bd.putString("studentId", item.studentid);
			bd.putString("name", item.realname);
			startActivity(SeeMsgInfoActivity.class, bd);
			
			// This broadcast is sent on every tap, including taps on entries that were already
			// read.
			Intent intent = new Intent("BADGE_DECREMENT");//刷新桌面图标
			sendBroadcast(intent);
		}
	};

	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	
	@Override
	public void onRefresh() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("teacherId", teacherId);
		param.put("page", "1");
		param.put("rows", "10");
		
		JSONPostRequest<ScanAllMsg> refreshReq = new JSONPostRequest<ScanAllMsg>();
		refreshReq.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<ScanAllMsg>() {

			@Override
			public void onLoadComplete(final ScanAllMsg response) {
				// A failed, null or empty response leaves the current list untouched, but the
				// refresh indicator is still stopped at the end.
				if (response != null && response.success) {
					if (response.message.list != null && response.message.list.size() > 0) {
						list.clear();
						list.addAll(response.message.list);
						//去重
						HashSet<ScanAllMsgInfo> set=new HashSet<ScanAllMsgInfo>(list);
						list.clear();
						list.addAll(set);
						//去重结束
						// unread first, then read, each newest first; entries without a date go last
						final List<ScanAllMsgInfo> listNotRead = new ArrayList<ScanAllMsgInfo>();
						final List<ScanAllMsgInfo> listWithDate = new ArrayList<ScanAllMsgInfo>();
						final List<ScanAllMsgInfo> listWithNoDate = new ArrayList<ScanAllMsgInfo>();
						for (ScanAllMsgInfo scanAllMsgInfo : list) {
							// A blank createtime puts an entry in the undated group whatever its
							// read flag. Those entries are never sorted and keep the set's
							// iteration order.
							if (!StringUtils.isBlank(scanAllMsgInfo.createtime)) {
								if (!scanAllMsgInfo.isread) {
									listNotRead.add(scanAllMsgInfo);
								} else {
									listWithDate.add(scanAllMsgInfo);
								}
							} else {
								listWithNoDate.add(scanAllMsgInfo);
							}
						}
						
						Comparator<ScanAllMsgInfo> comparator = new Comparator<ScanAllMsgInfo>() {
							
							@Override
							public int compare(ScanAllMsgInfo lhs, ScanAllMsgInfo rhs) {
								// The comparator sorts newest first. If lhs parses as earlier than
								// rhs, it returns 1, so rhs is placed ahead of lhs.
								int result = 0;
								
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
								try {
									Date date1 = sdf.parse(lhs.createtime);
									Date date2 = sdf.parse(rhs.createtime);
									if (date1.before(date2)) {
										result = 1;
									} else if (date1.after(date2)) result = -1;
								} catch (Exception e) {
									e.printStackTrace();
								}
								return result;
							}

						};
						
						Collections.sort(listNotRead,comparator);
						Collections.sort(listWithDate,comparator);
						
						list.clear();
						list.addAll(listNotRead);
						list.addAll(listWithDate);
						list.addAll(listWithNoDate);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						// 列表只剩第一页：加载更多从第二页接着取
						currentPage = 1;
						lvSeeMag.setHasMore(true);
					}
				}
				lvSeeMag.onRefreshComplete();
			}

		});
		refreshReq.startLoad(me, null,"http://www.school-platform.example/teacher/studentTeacherMessage/findStudentMessage?offline=" + currentPage ,ScanAllMsg.class,param);
	
	}


	@Override
	public void onMore() {
		// The page number is increased before the check. For example, with totalPage 3 and
		// currentPage 2, page 3 is requested. Once the increased number passes totalPage, no
		// request is sent and load-more is switched off.
		currentPage++;
		if(totalPage >= currentPage){
			HashMap<String, String> param = new HashMap<String, String>();
			
			param.put("teacherId", teacherId);
			param.put("page", String.valueOf(currentPage));
			param.put("rows", "10");
			
			JSONPostRequest<ScanAllMsg> moreReq = new JSONPostRequest<ScanAllMsg>();
			moreReq.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<ScanAllMsg>() {

				@Override
				public void onLoadComplete(final ScanAllMsg response) {
					if (response != null && response.success) {
						// pageCount must be a numeric string. Any other value makes parseInt throw
						// inside the callback.
						totalPage = Integer.parseInt(response.message.pageCount);
						if (response.message.list != null && response.message.list.size() > 0) {
							// New rows are appended without removing duplicates, and then the
							// whole accumulated list is regrouped. Entries from earlier pages can
							// therefore move below newer ones.
							list.addAll(response.message.list);
							
							final List<ScanAllMsgInfo> listNotRead = new ArrayList<ScanAllMsgInfo>();
							final List<ScanAllMsgInfo> listWithDate = new ArrayList<ScanAllMsgInfo>();
							final List<ScanAllMsgInfo> listWithNoDate = new ArrayList<ScanAllMsgInfo>();
							for (ScanAllMsgInfo scanAllMsgInfo : list) {
								if (!StringUtils.isBlank(scanAllMsgInfo.createtime)) {
									if (!scanAllMsgInfo.isread) {
										listNotRead.add(scanAllMsgInfo);
									} else {
										listWithDate.add(scanAllMsgInfo);
									}
								} else {
									listWithNoDate.add(scanAllMsgInfo);
								}
							}
							
							Comparator<ScanAllMsgInfo> comparator = new Comparator<ScanAllMsgInfo>() {
								
								@Override
								public int compare(ScanAllMsgInfo lhs, ScanAllMsgInfo rhs) {
									int result = 0;
									
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
									try {
										Date date1 = sdf.parse(lhs.createtime);
										Date date2 = sdf.parse(rhs.createtime);
										if (date1.before(date2)) {
											result = 1;
										} else if (date1.after(date2)) result = -1;
									} catch (Exception e) {
										e.printStackTrace();
									}
									return result;
								}

							};
							
							Collections.sort(listNotRead,comparator);
							Collections.sort(listWithDate,comparator);
							
							list.clear();
							list.addAll(listNotRead);
							list.addAll(listWithDate);
							list.addAll(listWithNoDate);
							
							
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							// Load-more is switched off when the configured page size is at least
							// the server's totalCount, meaning all messages fit on one page.
							if(Integer.parseInt(Constants.ScanAllLeaveMsg.PARAM_PAGE_SIZE_NUM) >= Integer.parseInt(response.message.totalCount))
							{
								lvSeeMag.setHasMore(false);
							}
						}
						else
						{
							// An empty page means the server has nothing further, so load-more
							// stops.
							lvSeeMag.setHasMore(false);
						}
					}else
					{
						// A failed or null response also stops load-more instead of retrying.
						// Because currentPage was already increased, that page number is treated
						// as used.
						lvSeeMag.setHasMore(false);
					}
				}
					
			});
			// The query parameter is built from currentPage, the same number sent as the page
			// parameter.
			moreReq.startLoad(me, null,
					"http://www.school-platform.example/teacher/studentTeacherMessage/findStudentMessage?offline=" + currentPage,
					ScanAllMsg.class,param);
		}
		else
		{
			lvSeeMag.setHasMore(false);
		}
		
	}
}
