/*
 * Holds one learning video entry: id, icon, file link, description and child name.
 */
package com.normero.teacher.model;

import com.google.gson.annotations.SerializedName;

/*
 *学习视频
 */
public class LearningCorner  {
	public String id;
	public String icon;
	/**
	 * Gson maps the underscore JSON keys onto these camel-case fields.
	 */
	@SerializedName(value="link_file")
	public String linkFile;
	@SerializedName(value="content_desc")
	public String contentDesc;
	@SerializedName(value="child_name")
	public String childName;
	
}
