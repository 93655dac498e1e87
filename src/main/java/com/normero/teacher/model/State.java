/*
 * An option with a description and either a local drawable resource id or an image URL, depending
 * on which constructor is used. Gson fills it from the server's baseType, imgUrl and commentValue
 * keys.
 */
package com.normero.teacher.model;

import com.google.gson.annotations.SerializedName;

public class State {

	public State() {}
	public State(int resId, String descn) {
		super();
		this.resId = resId;
		this.descn = descn;
	}
	public State(String picUrl, String descn) {
		super();
		this.picUrl = picUrl;
		this.descn = descn;
	}
	public String id;
	public boolean checked = false;
	public int resId;	//表情资源Id
	@SerializedName("baseType")
	public String flag;
	@SerializedName("baseTypeDefaultComment")
	public String defaultComment;
	@SerializedName("imgUrl")
	public String picUrl;
	@SerializedName("commentValue")
	public String descn;
	
}
