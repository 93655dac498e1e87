/*
 * Shows the teacher's parent-child homework list, filled by paged POST requests and opened item by
 * item in ParentChildTaskInfoActivity. Pull-to-refresh and the "REFRESH_PARENT_CHILD_TASK"
 * broadcast both run doRefresh, which fetches page 1 and merges it into the front of the shared
 * list field. Load-more runs onMore, which asks for the next page number; completeListener stores
 * the server's page count and appends the rows. Both paths hand that same list to the adapter and
 * redraw it. The receiver is registered in onCreate and unregistered in onDestroy, so broadcasts
 * arrive only while the screen exists.
 */
package com.normero.teacher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.widget.pagelist.RefreshLoadMoreListView;
import com.normero.teacher.R;
import com.normero.teacher.adapter.ParentChildTaskAdapter;
import com.normero.teacher.config.Constants;
import com.normero.teacher.model.ParentChildWork;
import com.normero.teacher.model.WorkListInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 亲子作业界面
 */
public class ParentChildTaskActivity extends BaseActivity implements RefreshLoadMoreListView.OnRefreshListener{

	// 定义UI
	private View backLayout; // 返回按钮的父布局
	private View moreLayout; // 更多菜单按钮的父布局
	
	private TextView barTitle; // 标题栏

	private RefreshLoadMoreListView lvParentChildTask; //亲子作业列表
		
	/**
	 * Only list of rows shown; both refresh and load-more change it in place and then pass it to
	 * the adapter again.
	 */
	private ArrayList<WorkListInfo> list = new ArrayList<WorkListInfo>();	// 亲子作业集合
	private ParentChildTaskAdapter adapter;					// 亲子作业adapter
	
	private IConfig config;					// 配置文件
	
	/**
	 * Last page asked for by load-more; it starts at 0 so the first onMore asks for page 1.
	 */
	private int currentPage = 0;			//加载更多时当前的页数
	/**
	 * Page count from the last load-more reply; it starts at 1 so page 1 is fetched before any
	 * reply is known.
	 */
	private int totalPage = 1;				//总页数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_child_task);
		// The action string must match the one other screens broadcast when the list needs
		// reloading.
		registerReceiver(receiver, new IntentFilter("REFRESH_PARENT_CHILD_TASK"));
		init();
	}

	/**
	 * 功能：完成初始化相关内容
	 */
	private void init() {
		backLayout = findViewById(R.id.btn_back_layout);
		moreLayout = findViewById(R.id.btn_more_layout);

		barTitle = (TextView) findViewById(R.id.tv_navibar_title);
		barTitle.setText("亲子作业"); // 设置标题

		// 监听事件
		backLayout.setOnClickListener(listener);
		moreLayout.setOnClickListener(listener);
		
		lvParentChildTask = (RefreshLoadMoreListView) findViewById(R.id.lv_parent_child_task);
		lvParentChildTask.setOnRefreshListener(this);
		
		//配置文件
		GlobalApplication global = (GlobalApplication) getApplicationContext();
		// Preference store that supplies the teacherId sent with every list request.
		config = global.getPreferenceConfig();

		adapter = new ParentChildTaskAdapter(this);
		lvParentChildTask.setAdapter(adapter);
		lvParentChildTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The tapped row is passed on whole as the Parcelable "taskInfo" extra, which the
				// detail screen reads back under the same key.
				WorkListInfo item = (WorkListInfo)parent.getItemAtPosition(position);
				Bundle bd = new Bundle();
				bd.putParcelable("taskInfo", item);
				startActivity(ParentChildTaskInfoActivity.class, bd);
			}
		});
	}

	// 使用OnClickListener接口的方法来实现按钮的响应事件
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back_layout:	// 返回
				me.finish();
				break;
			case R.id.btn_more_layout:	// 更多
				// Forwards this screen's own intent extras unchanged to the publish screen.
				startActivity(PublishJobActivity.class, getIntent().getExtras());
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
		// the activity.
		unregisterReceiver(receiver);
	}
	
	//接收刷新亲子作业列表的广播接收器
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			doRefresh();
		}
	};
	
	//下拉刷新
	@Override
	public void onRefresh() {
		doRefresh();
	}
	
	/**
	 * 功能：处理刷新
	 */
	private void doRefresh() {
		HashMap<String, String> param = new HashMap<String, String>();
		// An empty teacherId is sent when none is stored.
		param.put("teacherId", config.getString("teacherId", ""));
		// Refresh always asks for the first page and does not reset currentPage, so later
		// load-more pages continue from where paging had reached.
		param.put("page", "1");
		param.put("rows", "10");
		
		JSONPostRequest<ParentChildWork> refreshReq = new JSONPostRequest<ParentChildWork>();
		refreshReq.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<ParentChildWork>() {
			public void onLoadComplete(ParentChildWork response) {
				if (response != null && response.success) {
					if (null != response.message.list && response.message.list.size() > 0) {
						// New rows go in front of the rows already loaded, so repeated refreshes
						// can bring back rows that are already present.
						list.addAll(0, response.message.list);
						// The set drops rows that are equal by WorkListInfo's own equality, but it
						// loses the order, which is why the list is sorted again right after.
						HashSet<WorkListInfo> set=new HashSet<WorkListInfo>(list);
		                list.clear();
		                list.addAll(set);	
		                Collections.sort(list, new Comparator<WorkListInfo>() {
			    			@Override
			    			public int compare(WorkListInfo lhs, WorkListInfo rhs) {
			    				// Compares createtime as plain strings with rhs first, so larger
			    				// strings come first; this is newest-first only when the text
			    				// sorts like the time.
			    				return rhs.createtime.compareTo(lhs.createtime); //按创建时间倒序排序
			    			}
			    		});  
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
				}
				// Runs on every reply, even a failed or empty one, so the pull indicator always
				// stops.
				lvParentChildTask.onRefreshComplete();
			}
		});
		refreshReq.startLoad(me, null, "http://www.schoolapp.example/teacher/studentHomework/findHomework?page=0", ParentChildWork.class, param);
	}
	
	@Override
	public void onMore() {
		// Example: with currentPage 0 and totalPage 1, the first call asks for page 1. If that
		// reply sets totalPage to 3, pages 2 and 3 follow, and the fourth call finds 4 > 3 and
		// turns load-more off.
		currentPage++;
		if(totalPage >= currentPage) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("teacherId", config.getString("teacherId", ""));
			param.put("page", String.valueOf(currentPage));
			param.put("rows", "10"); 
			
			JSONPostRequest<ParentChildWork> taskReq = new JSONPostRequest<ParentChildWork>();
			taskReq.setOnLoadCompleteListener(completeListener);
			taskReq.startLoad(me, null, "http://www.schoolapp.example/teacher/studentHomework/findHomework?page="+currentPage, ParentChildWork.class, param);
		} else {
			lvParentChildTask.setHasMore(false);
		}
	}
	
	private JSONPostRequest.OnLoadCompleteListener<ParentChildWork> completeListener = new JSONPostRequest.OnLoadCompleteListener<ParentChildWork>() {
		@Override
		public void onLoadComplete(ParentChildWork response) {
			if (response != null && response.success) {
				//总页数
				totalPage = Integer.parseInt(response.message.pageCount);
				if (null != response.message.list&&response.message.list.size()>0) {
					list.addAll(response.message.list);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					
					// Both values are text parsed as int; when the constant is at least
					// totalCount, the whole result fits in what has been loaded, so load-more is
					// turned off.
					if (Integer.parseInt(Constants.ParentChildTask.PARAM_WORK_NUM) >= Integer.parseInt(response.message.totalCount)) {
	    				lvParentChildTask.setHasMore(false);
	    			}
				} else {
					lvParentChildTask.setHasMore(false);
				}
			} else {
				lvParentChildTask.setHasMore(false);
			}
		}
	};
}
