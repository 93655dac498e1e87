/*
 * Top-level remarks response: a success flag plus a message holding the remark list.
 */
package com.normero.teacher.model;

public class RemarksResult {

	public boolean success;

	public RemarkListObj message;

}
