/*
 * Response model with a boolean success flag and a text message.
 */
package com.normero.teacher.model;

public class BaseMsg {
	/*{"success":true,"message":"取消赞成功!"}*/
	
	public boolean success;
	public String message;
}
