/*
 * A student record that travels between screens as a Parcel and is compared by id alone. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, with selected
 * stored as 1 or 0.
 */
package com.normero.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 学生 */
public class Student implements Parcelable {
	public String id;
	public String name;
	public String stuheadphoto;
	public String linkphone;
	/** 姓名拼音首字母，客户端填写 */
	public String firstletter;
	/** 1 已签到，2 已签退，其它未签 */
	public int safeType;
	/** 客户端的选中状态 */
	public boolean selected;

	public Student() {
	}

	protected Student(Parcel in) {
		id = in.readString();
		name = in.readString();
		stuheadphoto = in.readString();
		linkphone = in.readString();
		firstletter = in.readString();
		safeType = in.readInt();
		selected = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(stuheadphoto);
		dest.writeString(linkphone);
		dest.writeString(firstletter);
		dest.writeInt(safeType);
		dest.writeInt(selected ? 1 : 0);
	}

	@Override
	public boolean equals(Object o) {
		// A null id makes equals return false for every argument, the same object included, while
		// hashCode gives 0 for it.
		return o instanceof Student && id != null && id.equals(((Student) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public static final Creator<Student> CREATOR = new Creator<Student>() {
		public Student createFromParcel(Parcel source) {
			return new Student(source);
		}

		public Student[] newArray(int size) {
			return new Student[size];
		}
	};
}
