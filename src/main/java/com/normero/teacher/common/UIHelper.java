/*
 * Stores the signed-in teacher's login result as JSON in the application's preference store and
 * reads it back, both through one fixed key.
 */
package com.normero.teacher.common;

import android.app.Activity;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.utils.GsonUtil;
import com.normero.android.devlib.utils.LogUtil;
import com.normero.teacher.model.LoginResult;

public class UIHelper {

	public static final String PARAM_LOGIN_RESULT = "param_login_result";
	
	private Activity mContext;
	private IConfig config;
	
	/**
	 * The activity's application context must be a GlobalApplication, or the cast throws a
	 * ClassCastException.
	 */
	public UIHelper(Activity act) {
		mContext = act;
		GlobalApplication global = (GlobalApplication) mContext.getApplicationContext();
		config = global.getPreferenceConfig();
	}

	public void saveLoginResult(LoginResult loginResult){
		
		String jsonStr = GsonUtil.objectToJson(loginResult);
		LogUtil.info("LoginResult json:"+jsonStr);
		config.setString(PARAM_LOGIN_RESULT, jsonStr);
		
	}
	
	/**
	 * Reverses saveLoginResult by reading the same key from the same preference store.
	 */
	public LoginResult getLoginResult(){
		String jsonStr = config.getString(PARAM_LOGIN_RESULT,"");
		return GsonUtil.fromJson(jsonStr,LoginResult.class);
	}
	
}
