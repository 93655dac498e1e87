/*
 * A GsonRequest that keeps one session cookie in a static field. Every instance shares that field
 * for the life of the process, and each request sends the cookie.
 */
package com.normero.android.devlib.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 保持会话 Cookie 的 GsonRequest：记下服务器设置的 Cookie，之后的请求都带上它
 */
public class GsonCookieRequest<T> extends GsonRequest<T> {
	private static String sessionCookie;

	public GsonCookieRequest(int method, String url, Class<T> clazz, HashMap<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, clazz, params, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Copied because Volley's default headers are an unmodifiable empty map.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		if (sessionCookie != null) {
			headers.put("Cookie", sessionCookie);
		}
		return headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String setCookie = response.headers == null ? null : response.headers.get("Set-Cookie");
		if (setCookie != null) {
			// Keeps only the name=value pair: sid=abc; Path=/ becomes sid=abc and replaces any
			// earlier cookie.
			sessionCookie = setCookie.split(";")[0];
		}
		return super.parseNetworkResponse(response);
	}
}
