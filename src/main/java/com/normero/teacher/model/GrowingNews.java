/*
 * Holds one growth-news post with publisher, text, time, media, pictures, praise data and counts,
 * parsed by Gson and passed on as a Parcelable. Several fields take different JSON keys through
 * SerializedName. Equality and hashing use only the time string, so two posts with the same time
 * count as one in sets. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them.
 */
package com.normero.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:成长资讯
 */
public class GrowingNews implements Parcelable {

	public GrowingNews() {
	}

	/**
	 * 功能描述:id
	 */
	public String id;
	/**
	 * 功能描述:老师头像
	 */
	@SerializedName(value="publisher_header_url")
	public String teacherHeadIcon;
	/**
	 * 功能描述:老师名字
	 */
	@SerializedName(value="publisher")
	public String teacherName;
	/**
	 * 功能描述:老师评论
	 */
	@SerializedName(value="content")
	public String comment;
	/**
	 * 功能描述:时间
	 */
	public String time;
	/**
	 * 功能描述:音频
	 */
	@SerializedName(value="sound")
	public Audio audio;
	/**
	 * 功能描述:视频
	 */
	public Video video;
	/**
	 * 功能描述:图片列表
	 */
	public List<String> pictureList = new ArrayList<>();

	/**
	 * 功能描述:点赞
	 */
	public PraiseObj favorite;

	/**
	 * 功能描述:评论数
	 */
	public String commentCount = "0";

	/**
	 * 功能描述:阅读数
	 */
	public String readCount = "0";


	public GrowingNews(String teacherHeadIcon, String teacherName, String comment, String time, Audio audio, List<String> pictureList) {
		super();
		this.teacherHeadIcon = teacherHeadIcon;
		this.teacherName = teacherName;
		this.comment = comment;
		this.time = time;
		this.audio = audio;
		this.pictureList = pictureList;
	}

	public boolean equals(Object o) {
		// Needs o to be a GrowingNews and time to be non-null; posts with the same time are equal
		// whatever their other fields.
		return time.equals(((GrowingNews) o).time);
	}

	public int hashCode() {
		// Hashes time alone so it stays consistent with equals.
		return time.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor: id, icon, name, comment, time, audio,
		// video, pictures, favorite, comment count, read count.
		dest.writeString(this.id);
		dest.writeString(this.teacherHeadIcon);
		dest.writeString(this.teacherName);
		dest.writeString(this.comment);
		dest.writeString(this.time);
		// writeParcelable requires Audio, Video and PraiseObj to be Parcelable; null values are
		// written as null.
		dest.writeParcelable(this.audio, flags);
		dest.writeParcelable(this.video, flags);
		dest.writeList(this.pictureList);
		dest.writeParcelable(this.favorite, flags);
		dest.writeString(this.commentCount);
		dest.writeString(this.readCount);
	}

	protected GrowingNews(Parcel in) {
		this.id = in.readString();
		this.teacherHeadIcon = in.readString();
		this.teacherName = in.readString();
		this.comment = in.readString();
		this.time = in.readString();
		this.audio = in.readParcelable(Audio.class.getClassLoader());
		this.video = in.readParcelable(Video.class.getClassLoader());
		// readList appends into the list made by the field initializer, so pictureList must be
		// non-null before this line runs.
		in.readList(this.pictureList, String.class.getClassLoader());
		this.favorite = in.readParcelable(PraiseObj.class.getClassLoader());
		this.commentCount = in.readString();
		this.readCount = in.readString();
	}

	public static final Creator<GrowingNews> CREATOR = new Creator<GrowingNews>() {
		public GrowingNews createFromParcel(Parcel source) {
			return new GrowingNews(source);
		}

		public GrowingNews[] newArray(int size) {
			return new GrowingNews[size];
		}
	};
}
