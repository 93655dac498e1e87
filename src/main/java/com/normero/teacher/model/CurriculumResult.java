/*
 * Response wrapper with a string success code and a list of daily timetable rows.
 */
package com.normero.teacher.model;

import java.util.List;

/*
 *每日课程表 
 */
public class CurriculumResult {

	public String success;
	public List<Curriculum> message;

}
