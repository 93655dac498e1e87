/*
 * Pairs a picture's file path with its loaded Bitmap for posting.
 */
package com.normero.teacher.model;

import android.graphics.Bitmap;

/**存储发布图片对象*/
public class SendDynamicPicture {
	public Bitmap bitmap;
	public String picPath;
	
}
