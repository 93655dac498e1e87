/*
 * Lets a teacher change their password. On the confirm click, validateData reads and checks the
 * three fields, and only if every check passes does commitData post the old and new password with
 * the stored teacher id. A server-confirmed success also writes the new password into the
 * preference config, keeping the locally saved login password in step.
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
import com.normero.teacher.model.BaseMsg;
import com.normero.teacher.widget.NavibarBack;

import java.util.HashMap;

/**
 * 修改密码activity
 */
public class ChangePassWordActivity extends BaseActivity implements
		View.OnClickListener {
	// 控件
	private EditText etOldPas, etNewPas, etSureNewPas;
	private Button btnSure;
	// 变量
	private String oldPas, newPas, sureNewPas;
	/**
	 * Preference store taken from the application. It supplies the teacher id and receives the new
	 * password after a successful change.
	 */
	private IConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		// 初始化视图
		initView();
	}

	private void initView() {
		// 初始化标题栏
		new NavibarBack(me).setTitle("修改密码");

		// 初始化控件
		etOldPas = (EditText) findViewById(R.id.et_old_pas);
		etNewPas = (EditText) findViewById(R.id.et_new_pas);
		etSureNewPas = (EditText) findViewById(R.id.et_sure_newPas);
		btnSure = (Button) findViewById(R.id.btn_sure);

		// 获取共享首选项信息
		GlobalApplication global = (GlobalApplication) getApplicationContext();
		// The cast requires the application class to extend GlobalApplication, as
		// TeacherApplication does.
		config = global.getPreferenceConfig();

		// 初始化控件监听事件
		btnSure.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// validateData also assigns oldPas and newPas, which commitData reads, so it must run
			// first.
			if (validateData()) {
				commitData();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 提交密码修改
	 */
	private void commitData() {
		// 初始化数据
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", config.getString("teacherId", ""));
		params.put("newPassword", newPas);
		params.put("password", oldPas);

		JSONPostRequest<BaseMsg> changePassReq = new JSONPostRequest<BaseMsg>();
		changePassReq
				.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseMsg>() {

					@Override
					public void onLoadComplete(BaseMsg response) {
						// A null response comes from the request's error path, for example a
						// network or parse failure.
						if (response != null) {
							if (response.success) {
								showMessage("修改成功...");
								// Only a successful server reply updates the saved password, so a
								// rejected change leaves the stored value untouched.
								config.setString("password",newPas);
							} else {
								showMessage(response.message);
							}
						} else {
							showMessage("提交失败...");
						}
					}
				});

		// If there is no network, this only shows a toast and the listener above never runs.
		changePassReq.startLoad(
				me,
				"正在提交数据...",
				"https://www.school-app.example/teacher/updatePassword",
				BaseMsg.class, params);
	}

	/**
	 * 检验数据 如果全部正确，赋值
	 * 
	 * @return
	 */
	protected boolean validateData() {
		oldPas = String.valueOf(etOldPas.getText());
		newPas = String.valueOf(etNewPas.getText());
		sureNewPas = String.valueOf(etSureNewPas.getText());

		// The checks run in order and only the first failing one shows a message. For example, a
		// new password of 5 characters passes the empty checks and stops at the length message,
		// before the confirmation is looked at.
		boolean flag = false;
		if (StringUtils.isEmpty(oldPas)) {
			ToastUtil.showShortMessage(me, "旧密码为空");
		} else if (StringUtils.isEmpty(newPas)) {
			ToastUtil.showShortMessage(me, "新密码为空");
		} else if (newPas.length() < 6 || newPas.length() > 20) {
			showMessage("密码长度为6至20个字符");
		} else if (StringUtils.isEmpty(sureNewPas)) {
			ToastUtil.showShortMessage(me, "确认新密码为空");
		} else if (!sureNewPas.equals(newPas)) {
			// String.equals is case-sensitive, so "Abc123" and "abc123" count as different.
			ToastUtil.showShortMessage(me, "两次输入的密码不一致");
		} else {
			flag = true;
		}

		return flag;
	}
}
