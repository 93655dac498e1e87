/*
 * Holds request parameter names and result codes as string constants, grouped into nested classes
 * by feature so each screen takes its keys from one place. Several groups reuse the same literal
 * key, such as "teacherId". A few members hold counts written as text rather than key names.
 */
package com.normero.teacher.config;

public class Constants {
	/**
	 * The codes are strings, so any comparison against them needs equals rather than a numeric
	 * check.
	 */
	public static final String CODE_SUCCESS = "1";
	public static final String CODE_FALID = "0";
	public static final String CODE_EXPIRED = "11";
	public static final String CODE_FORCE_OFFLINE = "12";
	public static final String PARAM_USER_ID = "userId";
	
	
	public static final class Login{
		/**
		 * 登录传参： account(账号),password(密码)
		 */
		
			/**
			 * 账号
			 */
			public static final String PARAM_ACCOUNT = "account";
			/**
			 * 密码
			 */
			public static final String PARAM_PASS_WORD = "password";
			/**
			 * Besides the two login inputs, these name fields of the login data.
			 * ContactsBookFragment uses PARAM_TEACHER_ID as a preference key to read the stored
			 * teacher id, not as a request field.
			 */
			public static final String PARAM_TEACHER_ID = "teacherId";
			public static final String PARAM_TEA_REAL_NAME = "teacherRealName";
			public static final String PARAM_TEA_PET_NAME = "teacherPetName";
			public static final String PARAM_BG_PHOTO_URL = "teacherBackgroundImgUrl";
			public static final String PARAM_TEA_PHOTO_URL = "teacherHeadphotoImgUrl";
			public static final String PARAM_SCHOOL_NAME = "schoolName";
			public static final String PARAM_SCHOOL_ID = "schoolId";
			public static final String PARAM_CLASS_LIST = "classList";
			
		
	}
	
	/**公共的*/
	public static final class Common{
		/**
		 * 传参：教师id
		 */
		public static final String PARAM_TEACHER_ID = "teacherId";
	}
		
	/**
	 * 发表动态传参
		 publisher 发表者姓名
		 publisherHeaderUrl 发表者头像URL
	 	 studentIds 孩子id
	 	 content 内容
	 	 file 照片
	 	 voicePath 语音URL
	 	 voiceTime 语音时间
	 */
	public static final class SendDynamic{
		
		public static final String PARAM_PUBLISHER = "publisher";
		public static final String PARAM_PUBLISHER_URL = "publisherHeaderUrl";
		public static final String PARAM_STUDENT_ID= "studentIds";
		public static final String PARAM_CONTENT = "content";
		public static final String PARAM_FILE = "file";
		public static final String PARAM_VOICE_PATH = "voicePath";
		public static final String PARAM_VOICE_TIME = "voiceTime";
		public static final String PARAM_SOUND_LENGTH = "soundLength";
	}
	
	/**
	 *修改密码
	 *userId(用户id) password(用户旧密码) newPassword(用户新密码)
	 */
	public static final class ChangePass{
		/**
		 * The old password goes under "password", the same key the login request uses.
		 */
		public static final String PARAM_OLD_PASS = "password";
		/**
		 * Despite its name, this constant holds the key "userId", the same text as
		 * Constants.PARAM_USER_ID.
		 */
		public static final String PARAM_TEACHER_ID = "userId";
		public static final String PARAM_NEW_PASS = "newPassword";
	}
	
	public static final class FeedBack{
		public static final String PARAM_CONTENT = "content";
	}
	
	public static final class PublisJob{
		public static final String PARAM_PUBLISHER = "publisher";
		public static final String PARAM_TITLE = "title";
		public static final String PARAM_CONTENT = "homeworkContent";
		/**
		 * The key sent for the grade list is "organizeCategoryIds", so the key's text differs from
		 * the constant's name.
		 */
		public static final String PARAM_GRADE_LIST = "organizeCategoryIds";
		public static final String PARAM_SEND_OBJECT = "sendobject";
		public static final String PARAM_PICTURE_URL = "url";
	}
	
	
	/**
	 * 扫一扫版块传参
	 * 传参：教师id，学生id，健康状况
	 */
	public static final class ScanBoard {
		public static final String PARAM_TEACHER_ID = "teacherId";
		public static final String PARAM_STU_ID = "studentId";
		public static final String PARAM_SAFE_TYPE = "safeType";
	}
	
	public static final class ParentChildTask {
		public static final String PARAM_PARENT_CHILD_TASK = "taskInfo";
		public static final String PARAM_CURRENT_PAGE = "page";
		public static final String PARAM_PAGE_SIZE = "rows";
		/**
		 * Unlike its siblings, this holds a number written as text rather than a parameter name.
		 * Request parameter maps in this code take string values.
		 */
		public static final String PARAM_WORK_NUM = "10";
	}
	
	public static final class ScanAllLeaveMsg {
		public static final String PARAM_TEACHER_ID = "teacherId";
		public static final String PARAM_CURRENT_PAGE = "page";
		public static final String PARAM_PAGE_SIZE = "rows";
		/**
		 * Another count written as text, kept next to the page and rows keys.
		 */
		public static final String PARAM_PAGE_SIZE_NUM = "10";
	}
	
	public static final class SeeMsg {
		public static final String PARAM_STU_ID = "studentId";
		/**
		 * This group uses eight where ScanAllLeaveMsg uses ten.
		 */
		public static final String PARAM_PAGE_SIZE_NUM = "8";
		public static final String PARAM_CURRENT_PAGE = "page";
		public static final String PARAM_PARENTS_NAME = "name";
		public static final String PARAM_PAGE_SIZE = "rows";
		public static final String PARAM_TEACHER_ID = "teacherId";
	}
	
	/**
	 * 留言传参
	 */
	public static final class TeacherLeaveMsg{
		public static final String PARAM_TEACHER_ID = "teacherId";
		public static final String PARAM_STU_ID = "studentId";
		public static final String PARAM_CONTENT = "content";
		public static final String PARAM_VOICE_URL = "url";
		/**
		 * This group spells the key "soundlength" in lower case, while SendDynamic uses
		 * "soundLength"; as map keys they are distinct strings.
		 */
		public static final String PARAM_VOICE_TIME = "soundlength";
	}
}
