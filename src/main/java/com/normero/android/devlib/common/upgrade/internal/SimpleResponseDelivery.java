/*
 * Parses the check response as Version JSON; malformed JSON gives null, which the update check
 * treats as no update.
 */
package com.normero.android.devlib.common.upgrade.internal;

import com.normero.android.devlib.common.upgrade.Version;
import com.normero.android.devlib.utils.GsonUtil;

/** 把检查升级的响应文本转成 Version */
public class SimpleResponseDelivery {

	public Version parserResponse(String jsonstr) {
		return GsonUtil.fromJson(jsonstr, Version.class);
	}
}
