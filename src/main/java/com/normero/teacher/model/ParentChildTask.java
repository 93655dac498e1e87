/*
 * Holds one parent-child task (id, title, time, teacher, class, short and full content) as a
 * Parcelable so it can travel between components. All seven fields are strings, written and read
 * back in one fixed order.
 */
package com.normero.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能:亲子任务
 */
public class ParentChildTask  implements Parcelable {

	public ParentChildTask() {
	}

	public String taskId;
	//任务发布标题
	public String taskTitle;
	//任务发布时间
	public String taskTime;
	// 任务发布老师
	public String teacherName;
	//主题发布班级
	public String className;
	// 任务发布简短内容
	public String taskShortContent;
	// 任务详细内容
	public String taskDetailContent;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order: id, title, time, teacher, class, short content, detail content; the Parcel
		// constructor must read in the same order.
		dest.writeString(this.taskId);
		dest.writeString(this.taskTitle);
		dest.writeString(this.taskTime);
		dest.writeString(this.teacherName);
		dest.writeString(this.className);
		dest.writeString(this.taskShortContent);
		dest.writeString(this.taskDetailContent);
	}

	/**
	 * Used only by CREATOR; each readString call consumes the next string, so a reordered read
	 * shifts every later field.
	 */
	protected ParentChildTask(Parcel in) {
		this.taskId = in.readString();
		this.taskTitle = in.readString();
		this.taskTime = in.readString();
		this.teacherName = in.readString();
		this.className = in.readString();
		this.taskShortContent = in.readString();
		this.taskDetailContent = in.readString();
	}

	public static final Parcelable.Creator<ParentChildTask> CREATOR = new Parcelable.Creator<ParentChildTask>() {
		public ParentChildTask createFromParcel(Parcel source) {
			return new ParentChildTask(source);
		}

		public ParentChildTask[] newArray(int size) {
			return new ParentChildTask[size];
		}
	};
}
