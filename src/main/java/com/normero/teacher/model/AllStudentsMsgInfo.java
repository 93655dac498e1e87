/*
 * One paged block of student messages, holding paging counts as strings plus its entries.
 */
package com.normero.teacher.model;

import java.util.ArrayList;

public class AllStudentsMsgInfo {
	public String pageCount;
	public String pageNumber;
	public String pageSize;
	public String totalCount;
	public ArrayList<AllStudentsListInfo> list;
}
