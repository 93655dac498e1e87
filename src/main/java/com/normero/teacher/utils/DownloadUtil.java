/*
 * Starts a file download from a URL into a named path under the app's disk cache directory, using
 * an async HTTP client and a response handler that is built once in the constructor with that
 * fixed path. The first constructor writes into the voice folder and dismisses a progress dialog
 * when the download succeeds or fails. The second constructor writes into an update folder and
 * uses no dialog. Construct first, then call doDownLoad.
 */
package com.normero.teacher.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.normero.android.devlib.utils.ExternalOverFroyoUtils;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.teacher.download.http.AsyncHttpClient;
import com.normero.teacher.download.http.FileHttpResponseHandler;

public class DownloadUtil {
	
    private ProgressDialog mProgressDialog;
	public static final String VOICE_DIR_NAME="WindomTeacher_Voice/";
	
	private FileHttpResponseHandler fileHttpResponseHandler;
	
	public DownloadUtil(Context mContext,
			ProgressDialog progressDialog,String fileName)
	{
		this.mProgressDialog=progressDialog;
		// A null dialog is replaced by one made from the context, so the handler below has a
		// dialog to dismiss on completion.
		if(mProgressDialog==null)
		{
			this.mProgressDialog=new ProgressDialog(mContext);
		}
		String path=ExternalOverFroyoUtils.getDiskCacheDir(mContext, VOICE_DIR_NAME+"/"+fileName).getAbsolutePath();
		fileHttpResponseHandler=new FileHttpResponseHandler(path) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(mProgressDialog!=null)
				{
					mProgressDialog.dismiss();
				}
			}
			@Override
			public void onFailure(Throwable error) {

				super.onFailure(error);
				if(mProgressDialog!=null)
				{
					mProgressDialog.dismiss();
				}
				// The field is cleared here, so the null checks skip dismissing on any later call.
				mProgressDialog=null;
			}
		};
	}
	
	public DownloadUtil(Context mContext,
			String fileName)
	{
		String path=ExternalOverFroyoUtils.getDiskCacheDir(mContext, "/Microchild/Update/"+fileName).getAbsolutePath();
		fileHttpResponseHandler=new FileHttpResponseHandler(path) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
			}
			@Override
			public void onFailure(Throwable error) {

				super.onFailure(error);
			}
		};
	}
	
	public void doDownLoad(String downloadUrl)
	{
		// An empty URL skips the request entirely, so no handler callback runs.
		if (!StringUtils.isEmpty(downloadUrl)) {
			// Each call makes a new client but reuses the one handler and path chosen at
			// construction.
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			fileHttpResponseHandler.setInterrupt(false);
			asyncHttpClient.download(downloadUrl, fileHttpResponseHandler);
		}
		
	}
}
