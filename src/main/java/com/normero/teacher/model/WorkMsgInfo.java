/*
 * One page of WorkListInfo items, with the paging counts kept as strings.
 */
package com.normero.teacher.model;

import java.util.ArrayList;

public class WorkMsgInfo {

	public ArrayList<WorkListInfo> list;
	public String  pageNumber ; //当前第几页
    public String  pageSize; //每页显示多少行
    public String  pageCount  ; //共分多少页
    public String  totalCount ; // 共有多少条记录
    
}
