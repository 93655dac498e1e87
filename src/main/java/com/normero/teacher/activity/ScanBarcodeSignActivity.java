/*
 * Records a student's sign-in or sign-out by scanning a code. A button press launches an external
 * scanner with a request code that also encodes the action. onActivityResult passes the scanned
 * text and that code to sign, which posts the teacher id, student id and safeType to the scan
 * board API and shows the reply.
 */
package com.normero.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.teacher.R;
import com.normero.teacher.config.Constants;
import com.normero.teacher.config.Urls;
import com.normero.teacher.model.BaseModel;
import com.normero.teacher.widget.NavibarBack;

import java.util.HashMap;

/**
 * 扫码签到/签退：交给条码扫描程序扫学生的码，扫到的内容即学生 id
 */
public class ScanBarcodeSignActivity extends BaseActivity implements View.OnClickListener {

	private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	/** 请求码即 safeType：1 签到，2 签退 */
	private static final int SIGN_IN = 1;
	private static final int SIGN_OUT = 2;

	private IConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_barcode_sign);
		NavibarBack bar = new NavibarBack(me);
		bar.setTitle("扫码签到");
		config = ((GlobalApplication) getApplicationContext()).getPreferenceConfig();
		findViewById(R.id.btn_scan_sign_in).setOnClickListener(this);
		findViewById(R.id.btn_scan_sign_out).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(ACTION_SCAN);
		// Checks for a handler first, because starting an intent that nothing handles throws
		// ActivityNotFoundException.
		if (intent.resolveActivity(getPackageManager()) == null) {
			showMessage("请先安装条码扫描程序");
			return;
		}
		// Any button other than sign-in means sign-out.
		startActivityForResult(intent, v.getId() == R.id.btn_scan_sign_in ? SIGN_IN : SIGN_OUT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, cancelled scans and missing data are ignored.
		if ((requestCode == SIGN_IN || requestCode == SIGN_OUT) && resultCode == RESULT_OK && data != null) {
			String studentId = data.getStringExtra("SCAN_RESULT");
			if (!StringUtils.isBlank(studentId)) {
				// requestCode is passed on as safeType, e.g. 2 after the sign-out button.
				sign(studentId.trim(), requestCode);
			}
		}
	}

	private void sign(String studentId, int safeType) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.ScanBoard.PARAM_TEACHER_ID, config.getString(Constants.Login.PARAM_TEACHER_ID, ""));
		params.put(Constants.ScanBoard.PARAM_STU_ID, studentId);
		params.put(Constants.ScanBoard.PARAM_SAFE_TYPE, String.valueOf(safeType));
		JSONPostRequest<BaseModel> request = new JSONPostRequest<BaseModel>();
		request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {
			@Override
			public void onLoadComplete(BaseModel response) {
				// null means the request failed; otherwise the server's message is shown whether
				// or not the sign-in or sign-out succeeded.
				showMessage(response != null ? response.message : "提交失败！");
			}
		});
		request.startLoad(me, "正在提交...", Urls.API_SCAN_BOARD, BaseModel.class, params);
	}
}
