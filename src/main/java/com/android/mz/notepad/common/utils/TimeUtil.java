/*
 * Date formatting and parsing helpers that build a new SimpleDateFormat on every call, so no
 * formatter instance is shared between callers.
 */
package com.android.mz.notepad.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式工具
 */
public class TimeUtil {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	//解析失败返回null
	public static Date parseDay(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
