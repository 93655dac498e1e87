/*
 * Response wrapper that pairs a boolean success flag with a list of paged student-message blocks.
 */
package com.normero.teacher.model;

import java.util.ArrayList;

public class AllStudentsMsg {
	public boolean success;
	public ArrayList<AllStudentsMsgInfo> message;

}
