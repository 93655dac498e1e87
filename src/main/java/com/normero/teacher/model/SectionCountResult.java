/*
 * Response wrapper: a success flag plus a SectionObj holding the category list.
 */
package com.normero.teacher.model;

public class SectionCountResult {

	public boolean success;
	public SectionObj message;
}
