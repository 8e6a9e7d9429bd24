/*
 * Returns the current hour or minute plus an offset.
 */
package com.melvolor.watershopclient.utils;

import java.util.Calendar;

/**
 * 获取当前时间
 */
public class DateUtil {

	/**
	 * 获取当前小时值+hour
	 */
	public static int getCurrHour(int hour) {

		Calendar calendar = Calendar.getInstance();
		int currHour = calendar.get(Calendar.HOUR_OF_DAY);
		// There is no wrapping: at 22 o'clock, getCurrHour(3) returns 25.
		return currHour + hour;

	}

	/**
	 * 获取当前分钟+minute
	 */
	public static int getCurrMinute(int minute) {

		Calendar calendar = Calendar.getInstance();
		int currMinute = calendar.get(Calendar.MINUTE);
		return currMinute + minute;

	}

}
