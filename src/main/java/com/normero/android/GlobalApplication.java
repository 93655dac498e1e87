/*
 * Sets up process-wide state when the app starts: a config kept in SharedPreferences, the Volley
 * queue in RequestManager and the global Universal Image Loader. The config is then handed out
 * through getPreferenceConfig.
 */
package com.normero.android;

import android.app.Application;

import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.common.config.PreferenceConfig;
import com.normero.android.devlib.volley.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用基类：提供配置，并初始化图片加载与网络请求队列
 */
public class GlobalApplication extends Application {
	private IConfig mConfig;

	@Override
	public void onCreate() {
		super.onCreate();
		mConfig = new PreferenceConfig(this);
		RequestManager.init(this);
		// The check stops the shared loader from being set up a second time if something has
		// already set it up.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public IConfig getPreferenceConfig() {
		return mConfig;
	}
}
