/*
 * A bound service whose LocalBinder hands clients the service object itself. This works only for
 * clients in the same process, since the binder is not marshalled.
 */
package com.normero.teacher.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 语音播放服务：绑定后由 LocalBinder.getService() 取得
 */
public class MediaPlayerService extends Service {
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
