/*
 * Maps each cache key to a file named by its MD5 hash, under a disk cache directory created on
 * construction. clear deletes the files directly inside that directory.
 */
package com.normero.teacher.update.cache;

import android.content.Context;

import com.normero.android.devlib.utils.ExternalOverFroyoUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 文件缓存：每个 key（带参数的 url）对应缓存目录下的一个文件，文件名为 key 的 MD5
 */
public class HttpFileCache {
	private final File cacheDir;

	public HttpFileCache(Context context) {
		cacheDir = ExternalOverFroyoUtils.getDiskCacheDir(context, "HttpCache");
		cacheDir.mkdirs();
	}

	/** 该 key 的缓存文件，可能还不存在 */
	public File getFile(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// %032x keeps leading zero bytes, which BigInteger would drop, so every name is 32 hex
			// characters. A null key ends in IllegalStateException.
			return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) { // MD5 与 UTF-8 总是有的
			throw new IllegalStateException(e);
		}
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
