/*
 * String checks that accept null: isEmpty(" ") is false, while isBlank(" ") is true.
 */
package com.normero.android.devlib.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** null、空串或只有空白字符 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
