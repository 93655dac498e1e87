/*
 * Holds the login payload: school and teacher identity, profile data, image URLs, the teacher's
 * classes and the bottom-menu items.
 */
package com.normero.teacher.model;

import java.util.ArrayList;

/*登陆成功后信息*/
public class LoginMsg {

		public String schoolId;
		public String teacherId;
		public String teacherPetName;//昵称
		public String teacherAccount;
		public String teacherRealName;//真实姓名
		public String schoolName;
		public String teacherSex;
		public String teacherBrithday;
		public String teacherBackgroundImgUrl;//背影照
		public String teacherHeadphotoImgUrl;//头像URL
	    /**
	     * Each class entry is a LoginGradeInfo, which can be passed between components as a
	     * Parcelable.
	     */
	    public ArrayList<LoginGradeInfo> classGrades;
		/**
		 * Menu entries from the server, each carrying an id, icon, title and link.
		 */
		public ArrayList<LoginMenuInfo> menuList;

}
