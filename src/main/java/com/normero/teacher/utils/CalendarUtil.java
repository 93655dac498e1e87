/*
 * Each method returns a date relative to the Monday of the current week, worked out fresh from the
 * clock on every call.
 */
package com.normero.teacher.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 本周与下周的日期（yyyy-MM-dd），一周从星期一到星期日
 */
public class CalendarUtil {
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	/** 本周星期一 */
	public String getMondayOFWeek() {
		return day(0);
	}

	/** 本周星期日 */
	public String getCurrentWeekday() {
		return day(6);
	}

	/** 下周星期一 */
	public String getNextMonday() {
		return day(7);
	}

	/** 下周星期日 */
	public String getNextSunday() {
		return day(13);
	}

	// 本周星期一之后第 offset 天
	private String day(int offset) {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7. So a Wednesday (4) gives (4+5)%7 = 2, and
		// day(7) moves 5 days ahead.
		int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // 星期一为 0，星期日为 6
		c.add(Calendar.DAY_OF_MONTH, offset - fromMonday);
		return format.format(c.getTime());
	}
}
