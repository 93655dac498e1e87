/*
 * Shared Gson helpers: JSON to an object, where a syntax error gives null instead of an exception,
 * and an object to JSON.
 */
package com.normero.android.devlib.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonUtil {
	private static final Gson gson = new Gson();

	/** 解析失败时返回 null */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	/**
	 * Same as fromJson.
	 */
	public static <T> T jsonToBean(String json, Class<T> clazz) {
		return fromJson(json, clazz);
	}

	public static String objectToJson(Object obj) {
		return gson.toJson(obj);
	}
}
