package com.normero.teacher.model;

/*老师 底部菜单*/
public class LoginMenuInfo  {
	
	/*菜单项的id（服务器）如：校长信箱（内容也不同）*/
   public String id;
   /*菜单项ICON*/
   public String icon;
   /*菜单名称*/
   public String title;
   /*菜单链接（服务器）跳转H5页面*/
   public String menulinkfile;
   
   public LoginMenuInfo() {
   }
	
	
}
