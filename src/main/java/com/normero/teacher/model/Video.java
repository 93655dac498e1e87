/*
 * Holds a video URL and the URL of its first-frame picture and carries them through a Parcel. Both
 * Parcel methods keep the order videoUrl then firstFramePic.
 */
package com.normero.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 视频与它的第一帧图片 */
public class Video implements Parcelable {
	public String videoUrl;
	public String firstFramePic;

	public Video() {
	}

	protected Video(Parcel in) {
		videoUrl = in.readString();
		firstFramePic = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(videoUrl);
		dest.writeString(firstFramePic);
	}

	public static final Creator<Video> CREATOR = new Creator<Video>() {
		public Video createFromParcel(Parcel source) {
			return new Video(source);
		}

		public Video[] newArray(int size) {
			return new Video[size];
		}
	};
}
