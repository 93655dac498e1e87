/*
 * Holds a class the logged-in teacher belongs to, its name and category id, so it can be passed
 * between components as a Parcelable.
 */
package com.normero.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能:老师登陆信息
 */
public class LoginGradeInfo implements Parcelable {

	public LoginGradeInfo() {
	}


	/*班级名称*/
	public String categoryname;
	//（不同于菜单项中的id）id
	public String organizecategoryid;


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the name first and the id second; the Parcel constructor reads them in that same
		// order.
		dest.writeString(this.categoryname);
		dest.writeString(this.organizecategoryid);
	}

	/**
	 * Used only by CREATOR to rebuild an instance from a parcel.
	 */
	protected LoginGradeInfo(Parcel in) {
		this.categoryname = in.readString();
		this.organizecategoryid = in.readString();
	}

	public static final Parcelable.Creator<LoginGradeInfo> CREATOR = new Parcelable.Creator<LoginGradeInfo>() {
		public LoginGradeInfo createFromParcel(Parcel source) {
			return new LoginGradeInfo(source);
		}

		public LoginGradeInfo[] newArray(int size) {
			return new LoginGradeInfo[size];
		}
	};
}
