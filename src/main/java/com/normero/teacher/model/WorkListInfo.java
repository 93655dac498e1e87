/*
 * Describes one homework entry and moves it between Android components as a Parcelable.
 * writeToParcel and the protected constructor handle the same ten strings, id through createtime,
 * in the same order. Equality and hashing use only id, so entries with duplicate ids collapse in
 * sets and list lookups.
 */
package com.normero.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

/**作业list的info类*/
public class WorkListInfo implements Parcelable {
	public WorkListInfo() {
	}
	public String id; //作业编号
	public String title; //作业标题
	public String sendobject; //发布的班级名称。多个班级用逗号隔开
	public String publisher; //发布人姓名
	public String keyword; //作业简介
	public String homeworkcontent; //作业内容
	public String imgurl;  //作业图片地址  
	public String classgradeid; //作业所属的班级的编号，多个班级用逗号隔开
	public String classgradename; //作业所属的班级名称
	public String createtime;//作业发布时间
	
	@Override
	public boolean equals(Object o) {
		return this.id.equals(((WorkListInfo)o).id);
	}
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	/**
	 * Reads in the same order writeToParcel writes; a mismatch would shift every later field into
	 * the wrong slot.
	 */
	protected WorkListInfo(Parcel in) {
		id = in.readString();
		title = in.readString();
		sendobject = in.readString();
		publisher = in.readString();
		keyword = in.readString();
		homeworkcontent = in.readString();
		imgurl = in.readString();
		classgradeid = in.readString();
		classgradename = in.readString();
		createtime = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(sendobject);
		dest.writeString(publisher);
		dest.writeString(keyword);
		dest.writeString(homeworkcontent);
		dest.writeString(imgurl);
		dest.writeString(classgradeid);
		dest.writeString(classgradename);
		dest.writeString(createtime);
	}

	//解包
	public static final Parcelable.Creator<WorkListInfo> CREATOR = new Parcelable.Creator<WorkListInfo>() {
		@Override
		public WorkListInfo createFromParcel(Parcel in) {
			return new WorkListInfo(in);
		}

		@Override
		public WorkListInfo[] newArray(int size) {
			return new WorkListInfo[size];
		}
	};
}
