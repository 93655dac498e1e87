/*
 * A category node with a content type, a count and nested subsections, together forming a tree.
 */
package com.normero.teacher.model;

import java.util.List;

public class Section {

	public String contentType;
	/**首页分类-有这个字段*/
	public String count;
	public List<Section> subSection;
}
