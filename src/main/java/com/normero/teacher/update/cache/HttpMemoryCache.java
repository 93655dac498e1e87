/*
 * Maps cache keys to strings held through soft references, so the garbage collector may drop
 * values under memory pressure.
 */
package com.normero.teacher.update.cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 内存缓存
 */
public class HttpMemoryCache
{
	private HashMap<String, SoftReference<String>>cache = new HashMap<String, SoftReference<String>>();

	/**
	 * Returns null both when the key is absent and when its value has been reclaimed.
	 */
	public String get(String key)
	{
		String result = null;
		
		if(!cache.containsKey(key))
		{
			result = null;
		}
		else
		{
			SoftReference<String> softRef = cache.get(key);
			result = softRef.get();
		}
		
		return result;
	}

	public void put(String key, String data)
	{
		cache.put(key, new SoftReference<String>(data));
	}
	
	public void clear() {
		if (cache == null || cache.isEmpty()) {
	           return;
	     }
		cache.clear();
	}
}
