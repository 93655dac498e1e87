package com.normero.teacher.model;

/**
 * 功能:登陆返回信息
 */

public class LoginResult  {
	/**
	 * 状态码
	 */
	public boolean success;
	/**
	 * 返回信息
	 */
	public LoginMsg message;
}
