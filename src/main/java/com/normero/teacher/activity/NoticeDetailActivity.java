/*
 * Shows one school notice's title, time and full text, read from the SchoolNotice parcelable
 * passed under NOTICE_DETAIL.
 */
package com.normero.teacher.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.teacher.R;
import com.normero.teacher.model.SchoolNotice;
import com.normero.teacher.widget.NavibarBack;

/**
 * 通知详情
 */
public class NoticeDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		new NavibarBack(me).setTitle("通知详情");
		// The caller must put a SchoolNotice under this key before starting the screen.
		SchoolNotice notice = getIntent().getParcelableExtra("NOTICE_DETAIL");
		((TextView) findViewById(R.id.tv_notice_title)).setText(notice.title);
		((TextView) findViewById(R.id.tv_notice_time)).setText(notice.time);
		((TextView) findViewById(R.id.tv_notice_content)).setText(notice.detailedContent);
	}
}
