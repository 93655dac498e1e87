/*
 * Orders contacts by their pyContactName strings.
 */
package com.normero.teacher.model;

import java.util.Comparator;

/**
 * 功能:比较器（比较汉语拼音）
 */
public class ContactComparator implements Comparator<Contact> {

	@Override
	public int compare(Contact c1, Contact c2) {  
		// Plain String comparison, case-sensitive and by character code; both pyContactName values
		// must be non-null.
		return c1.pyContactName.compareTo(c2.pyContactName);
	}

}
