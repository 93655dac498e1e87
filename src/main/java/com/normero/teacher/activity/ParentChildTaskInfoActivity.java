/*
 * Shows one parent-child homework item received from the list screen as the Parcelable "taskInfo"
 * extra. It fills the title, publisher, create time and content from that item. It then loads the
 * picture from the site's base address plus the item's relative imgurl, or shows a fixed drawable
 * when the item has no image.
 */
package com.normero.teacher.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.volley.RequestManager;
import com.normero.teacher.R;
import com.normero.teacher.model.WorkListInfo;
import com.normero.teacher.widget.NavibarBack;

/**
 * 亲子作业详细界面
 */
public class ParentChildTaskInfoActivity extends BaseActivity {

	private TextView taskTitle;			//作业标题
	private TextView teacherName;		//发布人name
	private TextView taskTime;			//发布时间
	private TextView taskDetail;		//作业详细信息
	private ImageView ivPicture;		//作业图片
	
	private WorkListInfo item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_info);
		initView();
	}

	/**
	 * 功能：初始化相关控件。
	 */
	private void initView() {
		new NavibarBack(me).setTitle("亲子作业");
		
		taskTitle = (TextView) findViewById(R.id.tv_taskTitle);
		teacherName = (TextView) findViewById(R.id.tv_teacherName);
		taskTime = (TextView) findViewById(R.id.tv_time);
		taskDetail = (TextView) findViewById(R.id.tv_taskDetail);
		ivPicture = (ImageView) findViewById(R.id.iv_picture);
		
		// Lets long homework text scroll inside its own TextView.
		taskDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		//填充数据
		fillData();
	}

	/**
	 * 填充数据
	 */
	private void fillData() {
		Bundle bd = getIntent().getExtras();
		// Without extras every view keeps its layout default.
		if(null != bd) {
			item = bd.getParcelable("taskInfo");
			taskTitle.setText(item.title);
			teacherName.setText(item.publisher);	//发布人
			taskTime.setText(item.createtime);		//发布时间
			taskDetail.setText(item.homeworkcontent);
			
			// A placeholder drawable stays until the remote image arrives; an empty imgurl skips
			// the request and shows a fixed picture.
			if(!StringUtils.isEmpty(item.imgurl)) {
				RequestManager.loadImage("http://www.schoolapp.example" + item.imgurl,
						RequestManager.getImageListener(ivPicture, getResources().getDrawable(R.drawable.picture_default), true));
			} else {
				ivPicture.setImageDrawable(getResources().getDrawable(R.drawable.xiaoyuandongtai1));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
