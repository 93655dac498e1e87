/*
 * String settings, read with a default value and written by key.
 */
package com.normero.android.devlib.common.config;

/**
 * 键值配置
 */
public interface IConfig {
	String getString(String key, String defValue);

	void setString(String key, String value);
}
