package com.calneno.cn.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。日期文本为 yyyy-MM-dd，时间文本为 yyyy-MM-dd HH:mm:ss；
 * 解析只读取开头的日期（时间），后面多出的文字不影响。
 */
public class DateUtils {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static Date parse(String pattern, String text) throws ParseException {
		if (text == null) {
			throw new ParseException("null", 0);
		}
		return new SimpleDateFormat(pattern).parse(text.trim());
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 当前日期 yyyy-MM-dd */
	public static String getDate() {
		return format(DATE, new Date());
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getDateTime() {
		return format(DATE_TIME, new Date());
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss，用于与就诊时间相减 */
	public static String getDateTimes() {
		return format(DATE_TIME, new Date());
	}

	/** 今天往前（负数）或往后若干个月的日期 */
	public static String AppointData(int month) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, month);
		return format(DATE, c.getTime());
	}

	/** 今天往前（负数）或往后若干天的日期 */
	public static String AppointDay(int day) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		return format(DATE, c.getTime());
	}

	/** 下一天，如 2016-05-01 得 2016-05-02；无法解析时原样返回 */
	public static String dayAdd(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(parse(DATE, date));
			c.add(Calendar.DAY_OF_MONTH, 1);
			return format(DATE, c.getTime());
		} catch (ParseException e) {
			return date;
		}
	}

	/** 星期几，如 星期一；无法解析时返回空串 */
	public static String dayForWeek(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(parse(DATE, date));
			return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * 按天比较：date1 晚于 date2 为 1，同一天为 0，早于为 -1；无法解析时为 0
	 */
	public static int dateCompare(String date1, String date2) {
		try {
			return parse(DATE, date1).compareTo(parse(DATE, date2));
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 按时间（到秒）比较：time1 晚于 time2 为 1，相同为 0，早于为 -1；无法解析时为 0
	 */
	public static int timeCompare(String time1, String time2) {
		try {
			return parse(DATE_TIME, time1).compareTo(parse(DATE_TIME, time2));
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * time1 减 time2 的小时数，如相差一个半小时得 1.5；无法解析时为 0
	 */
	public static double timeSubtraction(String time1, String time2) {
		try {
			long ms = parse(DATE_TIME, time1).getTime() - parse(DATE_TIME, time2).getTime();
			return ms / 3600000.0;
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 时间后加上午/下午，如 2016-05-01 10:20:30 得 2016-05-01 上午；无法解析时原样返回
	 */
	public static String ConfimMorningNoon(String time) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(parse(DATE_TIME, time));
			return format(DATE, c.getTime()) + (c.get(Calendar.HOUR_OF_DAY) < 12 ? " 上午" : " 下午");
		} catch (ParseException e) {
			return time;
		}
	}

	/** 显示用日期，如 2016年05月01日；无法解析时返回空串 */
	public static String formatDate1(String date) {
		try {
			return format("yyyy年MM月dd日", parse(DATE, date));
		} catch (ParseException e) {
			return "";
		}
	}

	/** 规整为 yyyy-MM-dd，如 2016-5-1 或 2016-05-01 10:20:30 得 2016-05-01；无法解析时原样返回 */
	public static String formatDate2(String date) {
		try {
			return format(DATE, parse(DATE, date));
		} catch (ParseException e) {
			return date;
		}
	}
}
