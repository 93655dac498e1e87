/*
 * Checked exception that carries the message of a failed request together with its underlying
 * cause.
 */
package com.normero.android.devlib.exception;

/** 请求服务器失败（网络或读写错误） */
public class MyInvokeException extends Exception {

	public MyInvokeException(String message, Throwable cause) {
		super(message, cause);
	}
}
