/*
 * Holds the name of one person who liked a post, in serializable form.
 */
package com.normero.teacher.model;

import java.io.Serializable;

/** 点赞的人 */
public class Commit implements Serializable {
	public String realname;
}
