/*
 * Holds a named daily-life item with a state text and a pressed flag.
 */
package com.normero.teacher.model;

/*
 *生活状态
 */
public class DailyStatus {

	/*
	 *吃饭  就寝
	 */
	public String name;
	/*
	 * 正常 不正常
	 */
	public String state;
	public boolean pressed = false;
	public DailyStatus() {
	}

	public DailyStatus(String name, String state) {
		this.name = name;
		this.state = state;
	}


}
