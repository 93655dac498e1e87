/*
 * Response wrapper holding a list of class timetable slots.
 */
package com.normero.teacher.model;

import java.util.List;

/*
 *班级课程表 
 */
public class ClassCourseList {

	public List<ClassCourse> message;

}
