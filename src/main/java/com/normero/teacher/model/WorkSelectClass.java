package com.normero.teacher.model;

/**发作业－选择班级classid，classname*/
public class WorkSelectClass {
	/** 班级编号*/
    public String classId; 
    /**班级名称 */
    public String  className; 
}
