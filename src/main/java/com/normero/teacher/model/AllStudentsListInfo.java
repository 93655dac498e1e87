/*
 * Holds one student message entry: its text, time, read flag, publish flag, voice and the
 * student's id, name and photo.
 */
package com.normero.teacher.model;

public class AllStudentsListInfo {
	public String content;
	public String createtime;// 留言时间
	public boolean isread;
    public String id;
    public String publish;//1:发布过
    public String realname;//学生姓名
    public String sound;//语音
    public String studentid;//学生ID
    public String stuheadphoto;//学生头像

}
