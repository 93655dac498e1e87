/*
 * Holds one class timetable slot: weekday, content, time text and a time-of-day type.
 */
package com.normero.teacher.model;

import com.google.gson.annotations.SerializedName;

/*
 *班级课程表 
 */
public class ClassCourse {

	/**
	 * Filled from the JSON key course_record_id during Gson parsing.
	 */
	@SerializedName("course_record_id")
	public String id;
	public String dayofweek;
	public String content;
	public String use_time;
	/**
	 * 时间类型 1：上午 2：下午 3：晚上
	 */
	public int course_type;
	
	
	/**
	 * Builds a slot with no id, for entries not yet tied to a server record.
	 */
	public ClassCourse(String content, String dayofweek, String use_time,
			int course_type) {
		this.content = content;
		this.dayofweek = dayofweek;
		this.use_time = use_time;
		this.course_type = course_type;
	}
	
	/**
	 * Same as the four-argument constructor, but also sets the server record id.
	 */
	public ClassCourse(String id, String content, String dayofweek, String use_time,
			int course_type) {
		this.id = id;
		this.content = content;
		this.dayofweek = dayofweek;
		this.use_time = use_time;
		this.course_type = course_type;
	}
}
