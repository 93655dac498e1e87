package com.normero.teacher.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

public class PlayVoiceThread extends Thread {

    private String voiceUrl;
    private String fileName;
    private Context mContext;

	/** fileName: the clip's name in the voice cache; voiceUrl: where it is downloaded from. */
	public PlayVoiceThread(Context mContext, String fileName, String voiceUrl) {
		this.mContext = mContext;
		this.fileName = fileName;
		this.voiceUrl = voiceUrl;
	}
	
	@Override
	public void run() {
		super.run();
		// Looper.prepare gives this worker thread the Looper that the ProgressDialog created below
		// needs.
		Looper.prepare();
		new DownloadUtil(mContext,new ProgressDialog(mContext),fileName).doDownLoad(voiceUrl);
	}

	
}
