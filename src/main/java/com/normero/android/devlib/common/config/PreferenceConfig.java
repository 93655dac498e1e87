/*
 * Stores IConfig strings in a private SharedPreferences file named after the package.
 */
package com.normero.android.devlib.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 中的配置
 */
public class PreferenceConfig implements IConfig {
	private final SharedPreferences mPreferences;

	public PreferenceConfig(Context context) {
		mPreferences = context.getSharedPreferences(context.getPackageName() + "_config", Context.MODE_PRIVATE);
	}

	@Override
	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	@Override
	public void setString(String key, String value) {
		// commit writes to disk before returning, so the value is saved by the time setString
		// returns.
		mPreferences.edit().putString(key, value).commit();
	}
}
