/*
 * Response wrapper with a string success code and a list of learning videos.
 */
package com.normero.teacher.model;

import java.util.List;

/*
 *学习视频
 */
public class LearningCornerResult {

	public String success;
	public List<LearningCorner> message;
	
}
