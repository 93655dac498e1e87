/*
 * Top-level response pairing a success flag with a paged message list.
 */
package com.normero.teacher.model;

/**查看对所有学生对班级赞或评论list*/
public class ScanAllMsg {
    public boolean success;
    public ScanAllMsgMsg message;
    
    
}
