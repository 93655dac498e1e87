/*
 * Configures the app-update service when the application starts. It sets the version-check
 * endpoint and a delivery that logs the raw reply and maps its JSON into a Version, then
 * initializes the service.
 */
package com.normero.teacher;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.upgrade.AppUpdateService;
import com.normero.android.devlib.common.upgrade.AppUpdateServiceConfiguration;
import com.normero.android.devlib.common.upgrade.Version;
import com.normero.android.devlib.common.upgrade.internal.SimpleResponseDelivery;
import com.normero.android.devlib.utils.GsonUtil;
import com.normero.android.devlib.utils.LogUtil;

public class TeacherApplication extends GlobalApplication {

	@Override
	public void onCreate() {
		// The base application setup runs before the update service is initialized.
		super.onCreate();
		AppUpdateServiceConfiguration.Build config = new AppUpdateServiceConfiguration.Build();
		config.setCheckUpdateUrl("http://www.school-app.example/findItemVersion?type=ANDROID&versionSpecies=TEACHER");
		config.setResponseDelivery(new SimpleResponseDelivery() {
			@Override
			public Version parserResponse(String jsonstr) {
				LogUtil.info("autoUpdate jsonstr：" + jsonstr);
				return GsonUtil.fromJson(jsonstr, Version.class);
			}
		});
		AppUpdateService.init(this, config.create(this));
	}
}
