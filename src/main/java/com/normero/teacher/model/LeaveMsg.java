package com.normero.teacher.model;

/**
 * 在线留言
 *
 */
public class LeaveMsg {
	//发送人ID
		public String userId;
		//发送人名称
		public String userName;
		//发送人照片
		public String userPhoto;
		//留言时间
		public String time;
		//留言消息
			public String textMsg;
			//留言语音
			public String voiceMsg;
			//留言状态(发送和接受)
			public String msgState = "0";
}
