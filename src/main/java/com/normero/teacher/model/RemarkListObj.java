/*
 * Wraps the list of Remark objects carried in a remarks response message.
 */
package com.normero.teacher.model;

import java.util.List;

public class RemarkListObj {

	public List<Remark> list;
}
