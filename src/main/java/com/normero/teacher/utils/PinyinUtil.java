/*
 * Builds an uppercase initials string from Chinese text using pinyin4j.
 */
package com.normero.teacher.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Locale;

/**
 * 汉字转拼音
 */
public class PinyinUtil {

	/** 每个汉字取拼音首字母，其它字符原样保留，结果大写，如 "张小明" 得 "ZXM" */
	public static String getPinYinHeadChar(String chinese) {
		if (chinese == null) {
			return "";
		}
		StringBuilder head = new StringBuilder();
		for (char c : chinese.trim().toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0) {
				// For characters with several readings, the first reading is used. Characters that
				// are not Chinese get null and are kept as they are, e.g. "张a1" gives "ZA1".
				head.append(pinyin[0].charAt(0));
			} else {
				head.append(c);
			}
		}
		return head.toString().toUpperCase(Locale.ROOT);
	}
}
