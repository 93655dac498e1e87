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
	/**
	 * 登录失败时服务器的提示
	 */
	public String msg;
}
