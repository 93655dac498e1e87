/*
 * Holds one menu entry: an int image reference, a display name, the Class it opens and an unread
 * count.
 */
package com.normero.teacher.model;

public class MenuItem {

	//	图标
	public int menuImg;
	//  菜单名
	public String menuName;
	// 未读信息
	public int unreadNum = 0;

	public Class<?> clazz;

	/**
	 * Leaves unreadNum at its default of 0.
	 */
	public MenuItem(int menuImg, String menuName, Class<?> clazz) {
		this.menuImg = menuImg;
		this.menuName = menuName;
		this.clazz = clazz;
	}
	
	/**
	 * Same as the three-argument constructor but also sets the unread count.
	 */
	public MenuItem(int menuImg, String menuName, Class<?> clazz, int unreadNum) {
		this.menuImg = menuImg;
		this.menuName = menuName;
		this.clazz = clazz;
		this.unreadNum = unreadNum;
	}

}
