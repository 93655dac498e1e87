/*
 * Holds the top-level Section list of a section count response.
 */
package com.normero.teacher.model;

import java.util.List;

public class SectionObj {

	public List<Section> list;
}
