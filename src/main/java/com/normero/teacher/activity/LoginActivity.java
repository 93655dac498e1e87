/*
 * Logs a teacher in: it checks that account and password are filled, posts them to the login API,
 * and on success stores the result and the teacher's profile before opening the main screen. The
 * response arrives later in onLoadComplete. saveProfile runs before MainBakActivity starts, which
 * matters because that screen reads the teacher id from the same preference config.
 */
package com.normero.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.teacher.R;
import com.normero.teacher.common.UIHelper;
import com.normero.teacher.config.Constants;
import com.normero.teacher.config.Urls;
import com.normero.teacher.model.LoginMsg;
import com.normero.teacher.model.LoginResult;

import java.util.HashMap;

/**
 * 登录：保存登录结果和老师资料后进入主界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText etAccount;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		etAccount = (EditText) findViewById(R.id.et_account);
		etPassword = (EditText) findViewById(R.id.et_password);
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The account is trimmed but the password is sent as typed, so spaces around it stay part
		// of it.
		final String account = String.valueOf(etAccount.getText()).trim();
		final String password = String.valueOf(etPassword.getText());
		if (StringUtils.isEmpty(account)) {
			ToastUtil.showShortMessage(me, "请输入账号");
			return;
		}
		if (StringUtils.isEmpty(password)) {
			ToastUtil.showShortMessage(me, "请输入密码");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.Login.PARAM_ACCOUNT, account);
		params.put(Constants.Login.PARAM_PASS_WORD, password);

		JSONPostRequest<LoginResult> loginReq = new JSONPostRequest<LoginResult>();
		loginReq.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<LoginResult>() {
			@Override
			public void onLoadComplete(LoginResult result) {
				// Login counts only when the result is successful and carries a message body;
				// otherwise the server's msg is shown, or a generic failure when there is none.
				if (result != null && result.success && result.message != null) {
					new UIHelper(me).saveLoginResult(result);
					// The password comes from the input captured when the button was pressed, not
					// from the response.
					saveProfile(result.message, password);
					startActivity(MainBakActivity.class);
					// finish drops the login screen, so Back from the main screen does not return
					// here.
					finish();
				} else if (result != null && !StringUtils.isEmpty(result.msg)) {
					showMessage(result.msg);
				} else {
					showMessage("登录失败...");
				}
			}
		});
		loginReq.startLoad(me, "正在登录...", Urls.API_LOGIN, LoginResult.class, params);
	}

	/** 老师资料存到配置里，各界面按 Constants.Login 的键读取 */
	private void saveProfile(LoginMsg msg, String password) {
		// These keys are shared with other screens; for example, MainBakActivity and
		// ScanBarcodeSignActivity read PARAM_TEACHER_ID from this config.
		IConfig config = ((GlobalApplication) getApplicationContext()).getPreferenceConfig();
		config.setString(Constants.Login.PARAM_TEACHER_ID, msg.teacherId);
		config.setString(Constants.Login.PARAM_TEA_REAL_NAME, msg.teacherRealName);
		config.setString(Constants.Login.PARAM_TEA_PET_NAME, msg.teacherPetName);
		config.setString(Constants.Login.PARAM_BG_PHOTO_URL, msg.teacherBackgroundImgUrl);
		config.setString(Constants.Login.PARAM_TEA_PHOTO_URL, msg.teacherHeadphotoImgUrl);
		config.setString(Constants.Login.PARAM_SCHOOL_NAME, msg.schoolName);
		config.setString(Constants.Login.PARAM_SCHOOL_ID, msg.schoolId);
		config.setString(Constants.Login.PARAM_PASS_WORD, password);
	}
}
