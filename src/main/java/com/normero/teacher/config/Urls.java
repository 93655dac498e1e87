/*
 * Holds the absolute endpoint addresses the app calls. Each address is written out as a full
 * literal rather than built from BASE_URL, so a change of host means editing every entry. Most
 * addresses sit under the teacher path. A few, such as feedback, version check and comment
 * submission, sit under other paths on the same host.
 */
package com.normero.teacher.config;

public final class Urls {
	/**
	 * Ends with a slash, so any relative path appended to it must not start with one.
	 */
	public static final String BASE_URL = "http://www.edu-portal.example/teacher/";
	/**
	 * Holds only the host, with no trailing slash, so any path joined to it must bring its own
	 * leading slash. BASE_HOST_IP holds the same text.
	 */
	public static final String RESOURCE_URL_HEADER = "http://www.edu-portal.example";

	
	/**上传头像的URL**/
	public static final String API_LOAD_IMAGES = "http://www.edu-portal.example/teacher/updateUserImg";

	/** 检测升级URL **/
	public static final String UPDATE_URL = "http://www.edu-portal.example/findItemVersion";
	
	/** 建议反馈 **/
	public static final String API_FEEDBACK = "http://www.edu-portal.example/common/saveSuggestion";
	
	/** 登陆URL **/
	public static final String API_LOGIN = "https://www.edu-portal.example/teacher/login";


	/** 提交评论URL **/
	public static final String API_SUBMIT_COMMENT = "http://www.edu-portal.example/family/reportViewed/comment";

	/**老师上传任务**/
	public static final String API_PUBLISH_JOB = "http://www.edu-portal.example/teacher/studentHomework/saveStudentHomework";
	
	/**老师留言**/
	public static final String API_LEAVE_MSG = "http://www.edu-portal.example/teacher/studentTeacherMessage/saveStudentTeacherMessage";
	
	/*班级成员*/
	public static final String API_GET_CLASS_MEMBER = "http://www.edu-portal.example/teacher/classGrade/getClassGradeStudents/";
	
	/**
	 * Ends with a slash because an id is appended to it. ContactsBookFragment adds the teacher id
	 * read from preferences, giving this path followed by that id.
	 */
	public static final String API_CONTACT_BOOK = "http://www.edu-portal.example/teacher/classGrade/getTeacherStudents/";
	/**
	 * 老师修改密码
	 */
	public static final String API_CHANGE_PASS = "https://www.edu-portal.example/teacher/updatePassword";
	
	/**
	 * 老师获取通知列表
	 * 教育园地/班级公告/学校公告
	 */
	public static final String API_NOTICE_LIST = "http://www.edu-portal.example/teacher/schoolGradeNotice/findSchoolGradeNotice";
	
	/**
	 * 老师获取任务列表
	 */
	public static final String API_PARENT_CHILD_TASK = "http://www.edu-portal.example/teacher/studentHomework/findHomework";

	/**老师获取班级课表**/
	public static final String GET_LIST_COURSE = "http://www.edu-portal.example/teacher/classCourse/findClassCourse";
	
	/**老师设置班级课表**/
	public static final String SUBMIT_EDIT_COURSE = "http://www.edu-portal.example/teacher/classCourse/saveClassCourse";

	/**
	 * 扫一扫版块
	 */
	public static final String API_SCAN_BOARD = "http://www.edu-portal.example/teacher/studentHealthFile/saveOneSchoolSafe";
	
	/**
	 * Belongs to the same path family as API_SCAN_BOARD, but ends in saveMoreSchoolSafe instead of
	 * saveOneSchoolSafe.
	 */
	public static final String API_SIGNUP_BY_NAME = "http://www.edu-portal.example/teacher/studentHealthFile/saveMoreSchoolSafe";
	
	public static final String API_DAILY_COMMENTS = "http://www.edu-portal.example/teacher/studentHealthFile/saveStudentHealthFile";
	
	public static final String API_BASE_COMMENTS = "http://www.edu-portal.example/teacher/studentHealthFile/getBaseComments";
	
	public static final String API_LEARNING_CORNER = "http://www.edu-portal.example/teacher/findEducation";
	
	/*成长接口*/
	public static final String API_GROWING_RECORD = "http://www.edu-portal.example/teacher/studentGrowupRecord/findStudentGrowupRecord";
	
	/**
	 * 老师查看所有留言,查看单个人的留言
	 */
	public static final String API_SCAN_ALL_MSG = "http://www.edu-portal.example/teacher/studentTeacherMessage/findStudentMessage";
	/**
	 * Has the same final segment as API_SCAN_ALL_MSG but sits under the homework path, so the two
	 * are different addresses.
	 */
	public static final String API_SEE_SINGLE_MSG = "http://www.edu-portal.example/teacher/studentHomework/findStudentMessage";
	
	
	
	/**
	 * This entry and the next differ only by the NoFile suffix, matching the file parameter listed
	 * in Constants.SendDynamic.
	 */
	public static final String API_SEND_DYNAMIC = "http://www.edu-portal.example/teacher/studentGrowupRecord/saveStudentGrowupRecord";
	public static final String API_SEND_DYNAMIC_NOFILE = "http://www.edu-portal.example/teacher/studentGrowupRecord/saveStudentGrowupRecordNoFile";
	
	public static final String API_REMARK_LIST = "http://www.edu-portal.example/teacher/studentGrowupRecord/GrowthRecordComment";
	
	/**
	 * 阅读数量相关接口
	 */
	public static final String API_UNREAD_COUNT = "http://www.edu-portal.example/teacher/reportViewed/getUnreadCount";
	public static final String API_READ_RECORD = "http://www.edu-portal.example/teacher/reportViewed/read";
	/**基础URL**/
	public static final String BASE_HOST_IP = "http://www.edu-portal.example";
	
}
