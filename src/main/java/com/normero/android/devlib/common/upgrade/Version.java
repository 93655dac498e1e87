/*
 * Fields of the server's update response, which Gson fills from JSON keys of the same names.
 */
package com.normero.android.devlib.common.upgrade;

/** 服务器上的最新版本 */
public class Version {
	public String name;
	public int code;
	public String releaseNote;
	public String releaseTime;
	public String url;
}
