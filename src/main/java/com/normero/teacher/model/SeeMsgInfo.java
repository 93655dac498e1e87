package com.normero.teacher.model;

/**查看留言list信息*/
public class SeeMsgInfo {
    /**
     * Every field is a string, voiceTime included, so parse it before numeric use.
     */
    public 	String  userType; // 发布人类型
    public String  userName; // 发布人姓名
    public String  IconUrl; // 发布人头像
    public String  leaveTime; // 留言时间
    public String  leaveContent; // 留言内容
    public String  voiceUrl; // 留言语音地址
    public String  voiceTime; // 留言语音时间

    public boolean isCommited = true;	//表示是否提交完毕
}
