/*
 * Checked exception that carries the HTTP status code a request got instead of 200.
 */
package com.normero.android.devlib.exception;

/** 服务器返回了非 200 的状态 */
public class MyServerStatusException extends Exception {
	public final int status;

	public MyServerStatusException(int status) {
		super("server status " + status);
		this.status = status;
	}
}
