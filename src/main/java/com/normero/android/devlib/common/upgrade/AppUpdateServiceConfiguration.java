/*
 * Holds what the update check needs, built through the nested Build class: the check URL, the
 * parser for its response, and the app's label for notification titles.
 */
package com.normero.android.devlib.common.upgrade;

import android.content.Context;

import com.normero.android.devlib.common.upgrade.internal.SimpleResponseDelivery;

/** 检查升级的配置 */
public class AppUpdateServiceConfiguration {
	final String checkUpdateUrl;
	final SimpleResponseDelivery responseDelivery;
	final CharSequence appName;

	private AppUpdateServiceConfiguration(Build build, Context context) {
		checkUpdateUrl = build.checkUpdateUrl;
		// Without a custom parser, the response is read as Version JSON by SimpleResponseDelivery.
		responseDelivery = build.responseDelivery != null ? build.responseDelivery : new SimpleResponseDelivery();
		appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
	}

	public static class Build {
		private String checkUpdateUrl;
		private SimpleResponseDelivery responseDelivery;

		public Build setCheckUpdateUrl(String url) {
			checkUpdateUrl = url;
			return this;
		}

		public Build setResponseDelivery(SimpleResponseDelivery delivery) {
			responseDelivery = delivery;
			return this;
		}

		/**
		 * The context is needed here only to read the app label.
		 */
		public AppUpdateServiceConfiguration create(Context context) {
			return new AppUpdateServiceConfiguration(this, context);
		}
	}
}
