/*
 * Plain response model with both the string success code and the message held as text.
 */
package com.normero.teacher.model;

public class BaseModel {
	//{"success":"true","message":"登陆成功！"}
	/**
	 * 返回码
	 */
	public String success;
	/**
	 * 返回消息
	 */
	public String message;
}
