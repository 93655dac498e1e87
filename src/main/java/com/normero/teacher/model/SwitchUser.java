/*
 * Carries the id, avatar and name of a login user.
 */
package com.normero.teacher.model;

public class SwitchUser {
	/**登录user的id*/
	public String userId;
	/**登录user的头像*/
    public String userImg;
    /**登录user的姓名*/
    public String userName;
}
