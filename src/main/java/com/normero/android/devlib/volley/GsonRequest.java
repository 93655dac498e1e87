/*
 * A Volley request that sends params as a form body, turns the response into clazz with Gson and
 * hands the result to the listener. Subclasses reuse parse with their own cache entry.
 */
package com.normero.android.devlib.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 表单 POST，响应用 Gson 解析为 clazz
 */
public class GsonRequest<T> extends Request<T> {
	private static final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> params;
	private final Response.Listener<T> listener;

	public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.params = params;
		this.listener = listener;
		// Not cached unless a subclass turns caching back on.
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map into the body; null gives no body.
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		return parse(response, HttpHeaderParser.parseCacheHeaders(response));
	}

	protected Response<T> parse(NetworkResponse response, Cache.Entry cacheEntry) {
		try {
			// The charset comes from the Content-Type header, or UTF-8 if none is given.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			T result = gson.fromJson(json, clazz);
			// Gson returns null for an empty body, which is also reported as a parse error.
			if (result == null) {
				return Response.error(new ParseError(response));
			}
			return Response.success(result, cacheEntry);
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (RuntimeException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
