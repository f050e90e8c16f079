/*
 * Unix time in whole seconds; dividing milliseconds by 1000 truncates, so 1999 ms gives 1.
 */
package com.vellalia.sdk.utils;

public class DateUtil {

	/** 当前时间（秒） */
	public static String getCurrTimes() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
