/*
 * Holds two application-wide action names, one for picking a single item and one for picking
 * several.
 */
package com.normero.teacher.config;

/*定义整个应用程序的动作*/
public class Action {
	public static final String ACTION_PICK = "chengwang.ACTION_PICK";
	public static final String ACTION_MULTIPLE_PICK = "chengwang.ACTION_MULTIPLE_PICK";
}
