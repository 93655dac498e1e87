/*
 * Response model with a boolean success flag and one WorkMsgInfo payload.
 */
package com.normero.teacher.model;

/**
 * 功能:亲子任务说明
 */
public class ParentChildWork {

	/**
	 * 功能描述:返回码
	 */
	public boolean success;
	public WorkMsgInfo message;
}
