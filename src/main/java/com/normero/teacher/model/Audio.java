/*
 * Holds a voice clip's URL and length as strings and moves them through a Parcel. writeToParcel
 * and the Parcel constructor must keep the same field order, url then soundLength.
 */
package com.normero.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 语音 */
public class Audio implements Parcelable {
	public String url;
	public String soundLength;

	public Audio() {
	}

	protected Audio(Parcel in) {
		url = in.readString();
		soundLength = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(soundLength);
	}

	public static final Creator<Audio> CREATOR = new Creator<Audio>() {
		public Audio createFromParcel(Parcel source) {
			return new Audio(source);
		}

		public Audio[] newArray(int size) {
			return new Audio[size];
		}
	};
}
