/*
 * One paged block of growth-news posts with paging counts held as strings.
 */
package com.normero.teacher.model;

import java.util.List;

/**
 * 功能:成长资讯
 */
public class GrowingNewsOBJ {

	public List<GrowingNews> list;

	/**
	 * 功能描述:每页显示的数量
	 */
	public String pageSize;
	/**
	 * 功能描述:页数
	 */
	public String pageNumber;
	/**
	 * 功能描述:总页数
	 */
	public String pageCount;
	/**
	 * 功能描述:总数
	 */
	public String totalCount;

}
