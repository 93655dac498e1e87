/*
 * Online message response: the inherited success and message texts plus the URL of an uploaded
 * voice clip.
 */
package com.normero.teacher.model;

/**
 * 在线留言
 *
 */
public class LeaveMsgResult extends BaseModel{

	public String voiceUrl;

	
}
