/*
 * Shows a list of classes to pick from in the first homework step: onCreate sets the layout with a
 * transparent window background, and initView binds a WorkSelectClassAdapter to the list view and
 * hands it the list fillData builds.
 */
package com.normero.teacher.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.teacher.R;
import com.normero.teacher.adapter.WorkSelectClassAdapter;
import com.normero.teacher.model.LoginGradeInfo;

import java.util.ArrayList;

/**
 * 老师端，作业，第一步，选择班级.<BR>
 * 功能：选择班级
 * 
 */
public class PublishSelectClassActivity extends BaseActivity {
	
	private ListView lvHomeWorkClass;
	private ArrayList<LoginGradeInfo> list = new ArrayList<LoginGradeInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_class_homework);
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		initView();
	}

	private void initView() {		
		lvHomeWorkClass = (ListView) findViewById(R.id.lv_homework_calss);
		
		WorkSelectClassAdapter adapter = new WorkSelectClassAdapter(me);
		lvHomeWorkClass.setAdapter(adapter);

		// fillData must run before setList so the adapter receives the filled list.
		fillData();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The list always holds the same four classes with ids "1" to "4", built in code rather than
	 * loaded.
	 */
	private void fillData(){
		LoginGradeInfo item = new LoginGradeInfo();
		item.categoryname ="苹果班";
		item.organizecategoryid="1";
		list.add(item);
		
		item = new LoginGradeInfo();
		item.categoryname ="香蕉班";
		item.organizecategoryid="2";
		list.add(item);
		
		item = new LoginGradeInfo();
		item.categoryname ="草莓班";
		item.organizecategoryid="3";
		list.add(item);
		
		item = new LoginGradeInfo();
		item.categoryname ="香橙班";
		item.organizecategoryid="4";
		list.add(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
