/*
 * Describes one remark received as JSON, with Gson mapping the server's lower-case keys onto these
 * fields. Equality and hashing use id alone, so two remarks with the same id count as one in sets
 * and list lookups.
 */
package com.normero.teacher.model;

import com.google.gson.annotations.SerializedName;

public class Remark {

	public Remark() {}
	public Remark(String id, String content, String headerPic,
			String senderName, String senderType, String recommentId,
			String time, String senderId) {
		super();
		this.id = id;
		this.content = content;
		this.headerPic = headerPic;
		this.senderName = senderName;
		this.senderType = senderType;
		this.recommentId = recommentId;
		this.time = time;
		this.senderId = senderId;
	}
	public String id;
	public String content;
	@SerializedName("headphoto")
	public String headerPic;
	@SerializedName("sendername")
	public String senderName;
	@SerializedName("sendertype")
	public String senderType;
	@SerializedName("recommentid")
	public String recommentId;
	public String time;
	@SerializedName("senderid")
	public String senderId;
	
	/**
	 * hashCode below uses the same id, so equal remarks always produce the same hash.
	 */
	@Override
	public boolean equals(Object o) {
		return this.id.equals(((Remark)o).id);
	}
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}
	
}
