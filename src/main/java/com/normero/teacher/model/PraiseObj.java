/*
 * Holds a praise count and its list of Commit votes, and flattens both into an Android Parcel so
 * the object can be passed between components; the Parcel constructor reads them back in the order
 * writeToParcel writes them.
 */
package com.normero.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PraiseObj implements Parcelable {

	public PraiseObj() {}
	public PraiseObj(Parcel in) {
		count = in.readString();
		// Field initializers run before this body, so votes is already an empty list that readList
		// appends to.
		in.readList(votes, Commit.class.getClassLoader());
	}
	public String count = "0";
	public List<Commit> votes = new ArrayList<Commit>();
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(count);
		dest.writeList(votes);
	}
	
	public static final Creator<PraiseObj> CREATOR = new Creator<PraiseObj>() {
		@Override
		public PraiseObj createFromParcel(Parcel src) {
			return new PraiseObj(src);
		}
		
		@Override
		public PraiseObj[] newArray(int size) {
			return new PraiseObj[size];
		}
	};
	
}
