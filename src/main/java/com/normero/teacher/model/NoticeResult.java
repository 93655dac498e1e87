package com.normero.teacher.model;

/**
 * 功能:班级通知
 */
public class NoticeResult {

	/**
	 * 功能描述:返回码
	 */
	public String success;

	/**
	 * 功能描述:返回消息
	 */
	public NoticeObject message;
}
