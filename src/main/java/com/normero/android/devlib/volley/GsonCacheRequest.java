/*
 * A GsonRequest whose cache key and freshness time are set here rather than by the server.
 */
package com.normero.android.devlib.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 带缓存的 GsonRequest：同一地址与参数在 CACHE_TIME 内由 Volley 的缓存回答
 */
public class GsonCacheRequest<T> extends GsonRequest<T> {
	public static final long CACHE_TIME = 10 * 60 * 1000;
	private final String cacheKey;

	public GsonCacheRequest(int method, String url, Class<T> clazz, HashMap<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, clazz, params, listener, errorListener);
		// Sorting the params makes the key independent of map order: url u with {b=2, a=1} gives
		// u{a=1, b=2}.
		cacheKey = url + (params == null ? "" : new TreeMap<String, String>(params).toString());
	}

	@Override
	public String getCacheKey() {
		return cacheKey;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
		long now = System.currentTimeMillis();
		// Overrides the server's cache headers: the entry counts as fresh for ten minutes (600000
		// ms) from arrival, and soft and hard expiry are the same moment.
		entry.softTtl = now + CACHE_TIME;
		entry.ttl = now + CACHE_TIME;
		return parse(response, entry);
	}
}
