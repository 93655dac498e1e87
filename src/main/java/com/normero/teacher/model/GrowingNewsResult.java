/*
 * Response wrapper with a string success code and one paged block of growth-news posts.
 */
package com.normero.teacher.model;

/**
 * 功能:成长资讯
 */
public class GrowingNewsResult {

	/**
	 * 功能描述:返回码
	 */
	public String success;
	public GrowingNewsOBJ message;


}
