/*
 * Sends the user's feedback text to the server's suggestion endpoint. Tapping the bar's extra
 * button reads the field. Empty text only shows a toast; otherwise commitData posts the text as
 * "content". A successful reply shows the server's message, and any other reply shows a failure
 * message.
 */
package com.normero.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.teacher.R;
import com.normero.teacher.model.BaseMsg;
import com.normero.teacher.widget.NavibarBack;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
	private EditText etFeedBack;
	/**
	 * Set in the click handler just before commitData runs, which reads it as the request body.
	 */
	private String comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		NavibarBack bar = new NavibarBack(me);
		bar.setTitle("意见反馈");
		bar.setMoreVisible();
		bar.setMoreText("提交");
		etFeedBack = (EditText) findViewById(R.id.et_feedback);
		bar.setListenerOnMore(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comment = String.valueOf(etFeedBack.getText());
				if (StringUtils.isEmpty(comment)) {
					ToastUtil.showShortMessage(me, "反馈内容为空");
				} else {
					commitData();
				}
			}
		});
	}

	protected void commitData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", comment);

		JSONPostRequest<BaseMsg> feedBackReq = new JSONPostRequest<BaseMsg>();
		feedBackReq.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseMsg>() {

			@Override
			public void onLoadComplete(BaseMsg response) {
				// A null response and a false success flag both show the same failure text; the
				// field is kept and the screen stays open in either case.
				if (response != null && response.success) {
					showMessage(response.message);
				} else {
					showMessage("提交失败...");
				}
			}
		});
		feedBackReq.startLoad(me, "正在提交...", "http://api.school-app.example/common/saveSuggestion", BaseMsg.class,
				params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
