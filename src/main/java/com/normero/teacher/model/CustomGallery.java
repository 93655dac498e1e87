/*
 * Holds a picked image by its storage path, plus selection and button flags used while picking.
 */
package com.normero.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomGallery implements Parcelable {

	public String sdcardPath;
	public boolean isSeleted = false;
	public boolean isButton = false;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only sdcardPath goes into the parcel, so isSeleted and isButton come back false on the
		// receiving side.
		dest.writeString(sdcardPath);
	}

	public static final Parcelable.Creator<CustomGallery> CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			CustomGallery customGallery = new CustomGallery();
			customGallery.sdcardPath = source.readString();
			return customGallery;
		}

		@Override
		public Object[] newArray(int size) {
			return new CustomGallery[size];
		}
	};
}
