/*
 * Student list response; success here is a string, not a boolean.
 */
package com.normero.teacher.model;

import java.util.List;

public class StudentsResult {

	public String success;
	/**学生信息列表*/
	public List<Student> message;
}
