/*
 * Holds one day of a timetable: weekday, date text, morning course and afternoon course.
 */
package com.normero.teacher.model;

/*
 *每日课程表 
 */
public class Curriculum {

	//星期几
	public String dayOfWeek;
	//日期
	public String dateTime;
	//上午课程
	public String monringCourse;
	//下午课程
	public String afternoonCourse;

	public Curriculum() {
	}

	/**
	 * The morningCourse argument is stored in the field monringCourse.
	 */
	public Curriculum(String dayOfWeek, String dateTime, String morningCourse, String afternoonCourse) {
		this.dayOfWeek = dayOfWeek;
		this.dateTime = dateTime;
		this.monringCourse = morningCourse;
		this.afternoonCourse = afternoonCourse;
	}


}
