/*
 * Runs call() on a pool of three threads that every task shares, then reports back on the main
 * thread: onSuccess gets the result, or onException gets the error, and onFinally follows in both
 * cases. onPreExecute runs first on the caller's thread. If it throws, the task never reaches the
 * pool, and onException and onFinally run right there instead.
 */
package com.normero.android.devlib.async.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程执行 call()，再在主线程回调 onSuccess / onException 和 onFinally
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void execute() {
		try {
			onPreExecute();
		} catch (final Exception e) {
			onException(e);
			onFinally();
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final ResultT result = call();
					// Going through post makes onFinally run right after the result callback on
					// the main thread; an exception thrown by onSuccess goes to onException, so
					// onFinally still runs exactly once.
					post(new Runnable() {
						@Override
						public void run() {
							try {
								onSuccess(result);
							} catch (Exception e) {
								onException(e);
							}
						}
					});
				} catch (final Exception e) {
					post(new Runnable() {
						@Override
						public void run() {
							onException(e);
						}
					});
				}
			}
		});
	}

	private void post(final Runnable runnable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					onFinally();
				}
			}
		});
	}

	protected void onPreExecute() throws Exception {
	}

	protected void onSuccess(ResultT t) throws Exception {
	}

	protected void onException(Exception e) throws RuntimeException {
		e.printStackTrace();
	}

	protected void onFinally() throws RuntimeException {
	}
}
