package com.normero.teacher.model;

import java.util.List;

/**
 * 功能:班级通知OBJECT
 */
public class NoticeObject {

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
	/**
	 * 功能描述:list
	 */
	public List<SchoolNotice> list;
}
