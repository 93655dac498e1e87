/*
 * Downloads a URL into a file on a shared background pool and reports to a FileHttpResponseHandler
 * on the main thread. The task from download posts onStart, runs fetch, then posts onSuccess with
 * the target path or onFailure with the IOException. All three go through one main-looper Handler,
 * so they arrive in that order. Tasks started with a Context are grouped under it, so
 * cancelRequests can stop them together.
 */
package com.normero.teacher.download.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 后台线程下载文件，进度与结果回调到主线程
 */
public class AsyncHttpClient {
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let a Context be collected even if its downloads are never cancelled. Both
	 * download and cancelRequests lock this map.
	 */
	private final Map<Context, List<Future<?>>> requests = new WeakHashMap<Context, List<Future<?>>>();

	public void download(String url, FileHttpResponseHandler responseHandler) {
		download(null, url, responseHandler);
	}

	public void download(Context context, final String url, final FileHttpResponseHandler responseHandler) {
		Future<?> future = executor.submit(new Runnable() {
			@Override
			public void run() {
				post(new Runnable() {
					public void run() {
						responseHandler.onStart();
					}
				});
				try {
					fetch(url, responseHandler);
					final byte[] path = responseHandler.getFile().getAbsolutePath().getBytes("UTF-8");
					post(new Runnable() {
						public void run() {
							responseHandler.onSuccess(path);
						}
					});
				} catch (final IOException e) {
					post(new Runnable() {
						public void run() {
							responseHandler.onFailure(e);
						}
					});
				}
			}
		});
		// A null context, as from the two-argument download, leaves the task untracked and beyond
		// the reach of cancelRequests.
		if (context != null) {
			synchronized (requests) {
				List<Future<?>> list = requests.get(context);
				if (list == null) {
					list = new ArrayList<Future<?>>();
					requests.put(context, list);
				}
				list.add(future);
			}
		}
	}

	/**
	 * With mayInterruptIfRunning true, a running task is interrupted, fetch throws
	 * InterruptedIOException and onFailure is posted; false only stops tasks not yet started. The
	 * list is removed, so a repeat call does nothing.
	 */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		synchronized (requests) {
			List<Future<?>> list = requests.remove(context);
			if (list != null) {
				for (Future<?> future : list) {
					future.cancel(mayInterruptIfRunning);
				}
			}
		}
	}

	private void post(Runnable runnable) {
		handler.post(runnable);
	}

	private void fetch(String url, final FileHttpResponseHandler responseHandler) throws IOException {
		File target = responseHandler.getFile();
		File temp = responseHandler.getTempFile();
		if (temp.getParentFile() != null) {
			temp.getParentFile().mkdirs();
		}
		long previous = responseHandler.getPreviousFileSize();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(20 * 1000);
		if (previous > 0) {
			conn.setRequestProperty("Range", "bytes=" + previous + "-");
		}
		try {
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + status + " " + url);
			}
			// A 206 means the range was honoured, so the temp file is appended. A 200 carries the
			// whole file, which overwrites the temp file from the start.
			boolean append = status == HttpURLConnection.HTTP_PARTIAL;
			// For example, previous 1000 and a 206 of length 4000 give a total of 5000, with
			// current starting at 1000.
			final long total = conn.getContentLength() + (append ? previous : 0);
			long current = append ? previous : 0;
			long start = System.currentTimeMillis();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp, append);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					if (responseHandler.isInterrupt() || Thread.currentThread().isInterrupted()) {
						throw new InterruptedIOException("download interrupted");
					}
					out.write(buf, 0, n);
					current += n;
					final long done = current;
					// This counts resumed bytes too: done 5000 after 2000 ms gives 2500 bytes per
					// second. The max(1, ...) avoids dividing by zero in the first millisecond.
					final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
					if (total > 0) {
						post(new Runnable() {
							public void run() {
								responseHandler.onProgress(total, done, speed);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A failed rename becomes an IOException, so onFailure is posted rather than
			// onSuccess.
			if (!temp.equals(target) && !temp.renameTo(target)) {
				throw new IOException("cannot rename " + temp);
			}
		} finally {
			conn.disconnect();
		}
	}
}
