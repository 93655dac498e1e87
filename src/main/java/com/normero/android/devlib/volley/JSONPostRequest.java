/*
 * Sends form-encoded POST requests through Volley, parses the JSON reply into T, and shows a
 * progress HUD while a request is pending. Callers must call setOnLoadCompleteListener before any
 * start method, or that method throws. startLoad picks the cached or the plain request from the
 * useCache flag. Every path registers the same two Volley listener fields. These pass the parsed
 * object to the listener, or null on error, and then dismiss the shared dialog.
 */
package com.normero.android.devlib.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.normero.android.devlib.common.upgrade.internal.NetworkUtil;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.widget.ProgressHUD;

import java.util.HashMap;
import java.util.Map;

public class JSONPostRequest<T> {
	/**
	 * One dialog per instance. It is reused while it is still showing, so overlapping requests
	 * share it and the first one to finish dismisses it.
	 */
	private ProgressHUD mProgressDialog;
	private final String DEFAULT_LOAD_MSG = "正在努力加载...";
	private final String DEFAULT_UPLOAD_MSG = "正在上传,请耐心等待...";
	private OnLoadCompleteListener<T> mOnLoadCompleteListener;
	/**
	 * Read only by startLoad; the cookie and upload paths ignore it.
	 */
	private boolean isUseCache = false;

	public interface OnLoadCompleteListener<T> {
		void onLoadComplete(T response);
	}

	/**
	 * With no network it only shows a toast, so the listener is never called and no
	 * missing-listener exception is thrown. An empty url does nothing at all.
	 */
	public void startLoad(Context mContext, String loadingMsg, String url, Class<T> responceClass, HashMap<String, String> params) {
		if (!NetworkUtil.hasNetwork(mContext)) {
			ToastUtil.showShortMessage(mContext, "未连接网络");
		} else if (!StringUtils.isEmpty(url)) {
			if (mOnLoadCompleteListener == null) {
				throw new IllegalArgumentException("OnLoadCompleteListener is null. You must call setOnLoadCompleteListener before.");
			}
			showProgressDialog(mContext, loadingMsg);
			if (isUseCache()) {
				startCacheLoadData(mContext, url, responceClass, params);
			} else {
				startLoadData(mContext, url, responceClass, params);
			}
		}
	}

	/**
	 * Same flow as startLoad, but it sends a cookie-carrying request and runs no connectivity
	 * check or cache choice.
	 */
	public void startLoadWithCookie(Context mContext, String loadingMsg, String url, final Class<T> responceClass, HashMap<String, String> params) {
		if (!StringUtils.isEmpty(url)) {
			if (mOnLoadCompleteListener == null) {
				throw new IllegalArgumentException("OnLoadCompleteListener is null. You must call setOnLoadCompleteListener before.");
			}
			showProgressDialog(mContext, loadingMsg);

			GsonCookieRequest<T> request = new GsonCookieRequest<T>(Request.Method.POST, url, responceClass, params, successListener, errorListener);
			setRetryPolicy(request);
			RequestManager.addRequest(request, mContext);
		}
	}

	private void showProgressDialog(Context mContext, String loadingMsg) {
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			// An empty or null message falls back to the default loading text.
			mProgressDialog = ProgressHUD.show(mContext, StringUtils.isEmpty(loadingMsg) ? DEFAULT_LOAD_MSG : loadingMsg, true, true, null);
		}
	}

	/**
	 * Shared by all requests from this instance, so the result goes to whichever listener is set
	 * when the response arrives.
	 */
	private Response.Listener<T> successListener = new Response.Listener<T>() {

		@Override
		public void onResponse(T response) {
			if (mOnLoadCompleteListener != null) {
				mOnLoadCompleteListener.onLoadComplete(response);
			}
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Null is the only failure signal callers get; the VolleyError itself is not passed
			// on.
			if (mOnLoadCompleteListener != null) {
				mOnLoadCompleteListener.onLoadComplete(null);
			}
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	};

	public void startLoadData(Context mContext, String url, Class<T> responceClass, HashMap<String, String> params) {
		GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, url, responceClass, params, successListener, errorListener);
		setRetryPolicy(request);
		RequestManager.addRequest(request, mContext);
	}

	/**
	 * 添加请求重试机制，请求超时时间20s,最大重连次数1次
	 */
	private void setRetryPolicy(Request<?> request) {
		// With a backoff multiplier of 1.0, the first attempt waits 20000 ms. The single retry
		// waits 20000 + 20000 × 1.0 = 40000 ms, so there are at most two attempts.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0F));
	}

	/**
	 * 有缓存配置的请求
	 * 
	 * @param url
	 * @param responceClass
	 * @param params
	 */
	public void startCacheLoadData(Context mContext, String url, Class<T> responceClass, HashMap<String, String> params) {
		// Starts the same way as startLoadData, but also marks the request cacheable so Volley may
		// store and reuse the reply.
		GsonCacheRequest<T> cacheRequest = new GsonCacheRequest<T>(Request.Method.POST, url, responceClass, params, successListener, errorListener);
		setRetryPolicy(cacheRequest);
		cacheRequest.setShouldCache(true);//设置是否允许缓存
		RequestManager.addRequest(cacheRequest, mContext);
	}

	/**
	 * Always shows the upload message instead of a caller-supplied one. The file map and the plain
	 * fields are both attached before the request is queued.
	 */
	public void startFileUpload(Context mContext, String url, Class<T> responceClass, Map<String, String> mFileUploads, Map<String, String> params) {
		if (!StringUtils.isEmpty(url)) {
			if (mOnLoadCompleteListener == null) {
				throw new IllegalArgumentException("OnLoadCompleteListener is null. You must call setOnLoadCompleteListener before.");
			}
			
			showProgressDialog(mContext, DEFAULT_UPLOAD_MSG);
			GsonMultiPartRequest<T> req = new GsonMultiPartRequest<T>(Request.Method.POST, url, responceClass, successListener, errorListener);
			req.setFileUploads(mFileUploads);
			req.setMultipartParams(params);
			RequestManager.addRequest(req, mContext);
		}
	}

	public OnLoadCompleteListener<T> getOnLoadCompleteListener() {
		return mOnLoadCompleteListener;
	}

	public void setOnLoadCompleteListener(OnLoadCompleteListener<T> onLoadCompleteListener) {
		this.mOnLoadCompleteListener = onLoadCompleteListener;
	}

	public boolean isUseCache() {
		return isUseCache;
	}

	public void setUseCache(boolean isUseCache) {
		this.isUseCache = isUseCache;
	}

}
