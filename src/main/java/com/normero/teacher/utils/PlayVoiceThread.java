package com.normero.teacher.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

public class PlayVoiceThread extends Thread {

    private String playPath;
    private String voiceUrl;
    private Context mContext;

	public PlayVoiceThread(Context mContext, String voiceUrl, String playPath) {
		this.mContext = mContext;
		this.voiceUrl = voiceUrl;
		this.playPath = playPath;
	}
	
	@Override
	public void run() {
		super.run();
		// Looper.prepare gives this worker thread the Looper that the ProgressDialog created below
		// needs.
		Looper.prepare();
		new DownloadUtil(mContext,new ProgressDialog(mContext),voiceUrl).doDownLoad(playPath);
	}

	
}
