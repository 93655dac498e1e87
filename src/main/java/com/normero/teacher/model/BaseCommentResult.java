/*
 * Response whose success code is a string and whose message field holds a list of State objects.
 */
package com.normero.teacher.model;

import java.util.List;

public  class BaseCommentResult {

	/**
	 * 返回码
	 */
	public String success;
	
	/**
	 * 返回消息
	 */
	public List<State> message;
}
