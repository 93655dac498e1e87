/*
 * Represents a school notice parsed from JSON by Gson and passed between Android components as a
 * Parcelable. writeToParcel writes the six strings and then isRead as one byte, and the protected
 * Parcel constructor reads them back in exactly that order. A field added to one of them must be
 * added at the same position in the other. Equality and hashing both use id only.
 */
package com.normero.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SchoolNotice implements Parcelable {

	protected SchoolNotice(Parcel in) {
		id = in.readString();
		title = in.readString();
		simplifiedContent = in.readString();
		detailedContent = in.readString();
		time = in.readString();
		updateTime = in.readString();
		isRead = in.readByte() != 0;
	}
	public SchoolNotice() {}
	public SchoolNotice(String id, String title, String simplifiedContent,
			String detailedContent, String time, String updateTime) {
		super();
		this.id = id;
		this.title = title;
		this.simplifiedContent = simplifiedContent;
		this.detailedContent = detailedContent;
		this.time = time;
		this.updateTime = updateTime;
	}

	public String id;
	public String title;
	@SerializedName("keyword")
	public String simplifiedContent;
	@SerializedName("content")
	public String detailedContent;
	/**创建时间*/
	@SerializedName("createtime")
	public String time;
	public String updateTime;
	
	/**
	 * Gson builds through the no-arg constructor, so this default is kept and a notice whose JSON
	 * lacks isread counts as read.
	 */
	@SerializedName("isread")
	public boolean isRead = true;
	
	@Override
	public boolean equals(Object o) {
		return this.id.equals(((SchoolNotice)o).id);
	}
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(simplifiedContent);
		dest.writeString(detailedContent);
		dest.writeString(time);
		dest.writeString(updateTime);
		// Written as 1 or 0; the reader treats any nonzero byte as true.
		dest.writeByte((byte) (isRead ? 1 : 0));
	}
	
	public static final Parcelable.Creator<SchoolNotice> CREATOR = new Parcelable.Creator<SchoolNotice>() {
		@Override
		public SchoolNotice createFromParcel(Parcel in) {
			return new SchoolNotice(in);
		}
		
		@Override
		public SchoolNotice[] newArray(int size) {
			return new SchoolNotice[size];
		}
	};
}
