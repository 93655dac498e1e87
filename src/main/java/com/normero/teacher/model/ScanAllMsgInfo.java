/*
 * One message entry in a paged list. Two entries are equal only when both studentid and id match,
 * and hashCode adds the two hashes, so equal entries hash alike.
 */
package com.normero.teacher.model;

/**查看对所有学生对班级赞或评论list的info类*/
public class ScanAllMsgInfo {
	public String id;  //留言编号
    public String studentid;  // 学生编号
    public String realname;  // 学生姓名
    public String stuheadphoto; //学生头像
    public String content;  // 留言文本内容
    public String sound; //留言语音内容
    public String soundlength; //留言语音长度，单位秒
    public String createtime = "2000-01-01 00:00:00"; //留言创建时间
    public boolean isread;  //留言是否家长已读
    public String publish;  //留言发布者身份：S -≥家长，T -≥老师
    
    /**
     * Defaults to true, so entries built from server data count as committed unless code sets this
     * to false.
     */
    public boolean isCommited = true;	//表示是否提交完毕
    
    @Override
    public boolean equals(Object o) {
    	return this.studentid.equals(((ScanAllMsgInfo)o).studentid) && this.id.equals(((ScanAllMsgInfo)o).id);
    }
    
    @Override
    public int hashCode() {
    	return this.studentid.hashCode()+this.id.hashCode();
    }
}
