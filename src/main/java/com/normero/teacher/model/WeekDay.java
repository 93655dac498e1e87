/*
 * A named weekday with a checked flag and its ClassCourse list. The two-argument constructor keeps
 * the empty list from the initializer, while the three-argument one stores the given list itself
 * rather than a copy.
 */
package com.normero.teacher.model;

import java.util.ArrayList;

public class WeekDay {

	public WeekDay(String name, boolean isChecked) {
		super();
		this.name = name;
		this.isChecked = isChecked;
	}
	public WeekDay(String name, boolean isChecked, ArrayList<ClassCourse> courses) {
		super();
		this.name = name;
		this.isChecked = isChecked;
		this.courses = courses;
	}
	
	public String name;
	public boolean isChecked = false;
	public ArrayList<ClassCourse> courses = new ArrayList<ClassCourse>();
}
