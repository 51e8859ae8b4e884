package com.welvivik.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * The chat's time label; messages in the same minute share one time slot.
	 */
	public static String getTime(Date date) {
		// A new formatter each call, since SimpleDateFormat is not safe to share across threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * The date and time as digits only, for generated user numbers.
	 */
	public static String getDateTimeLong(Date date) {
		// 14 digits that sort in time order.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
	}
}
