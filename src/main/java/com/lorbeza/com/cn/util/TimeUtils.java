/*
 * Date helpers for display and parsing: relative-age labels, pattern-based parse and format,
 * fixed-pattern hour-minute and month-day renderers, weekday names from string resources, and a
 * comparison of H:mm strings. Parsing uses the device's default time zone, while formatDate and
 * getCurrentYear use GMT+8, so the two agree only when the device zone is GMT+8.
 */
package com.lorbeza.com.cn.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;

import com.lorbeza.com.cn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtils {

	/**
	 * 根据时间相对于当前时间的差值，返回String类型的多久之前。
	 * 
	 * @param startTimeMs
	 * @return
	 */

	public static String formatRelativeTime(long startTimeMs) {
		String ret = null;
		String temp = "";
		// Not absolute: a time later today gives a negative delta and falls to the minute branch.
		long delta = System.currentTimeMillis() - startTimeMs;
		if (DateUtils.isToday(startTimeMs)) {
			// Strictly over an hour, so exactly 60 minutes still reads in minutes; whole hours
			// truncate, so 150 minutes gives 2.
			if (delta > DateUtils.HOUR_IN_MILLIS) { // 约数先处理了!
				temp = (delta / DateUtils.HOUR_IN_MILLIS) + "小时前";
			} else { // 如果不足一小时，按分钟计算
				long minute = delta / DateUtils.MINUTE_IN_MILLIS;
				// Under a minute still reads as one minute.
				if (minute == 0) {
					temp = "1分钟前";
				} else {
					temp = minute + "分钟前";
				}
			}
			ret = temp;

		} else {
			// Any other day shows the full month-day time, formatted in GMT+8 by formatDate, while
			// isToday uses the device zone.
			ret = formatDate(new Date(startTimeMs), "MM-dd HH:mm:ss");
		}

		return ret;
	}

	public static String formatRelativeTimeLocalized(Context context, long startTimeMs) {
		String ret = null;
		String temp = "";
		// Absolute value, so future times are labelled like past ones.
		long delta = Math.abs(System.currentTimeMillis() - startTimeMs);
		if (DateUtils.isToday(startTimeMs)) {
			if (delta > DateUtils.HOUR_IN_MILLIS) { // 约数先处理了!
				temp = (delta / DateUtils.HOUR_IN_MILLIS) + context.getResources().getString(R.string.hour);
			} else { // 如果不足一小时，按分钟计算
				long minute = delta / DateUtils.MINUTE_IN_MILLIS;
				if (minute == 0) {
					temp = context.getResources().getString(R.string.one_minute);
				} else {
					temp = minute + context.getResources().getString(R.string.minutes);
				}
			}
			ret = temp;
		} else {
			// Whole days truncate but count at least 1: yesterday 23:00 seen at 01:00 is 2 hours,
			// which gives 1 day.
			temp = Math.max(1, delta / DateUtils.DAY_IN_MILLIS) + " " + context.getResources().getString(R.string.days);
			ret = temp;
		}

		return ret;
	}

	/**
	 * 字符串格式的时间转换为java.util.Date
	 * 
	 * @param dateStr
	 * @param pattern
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date parseDate(String dateStr, String pattern) {

		Date ret = null;

		try {
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			// Parsed in the default time zone; any failure, including a null or invalid pattern,
			// is printed and returns null.
			ret = df.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 时间格式化
	 * 
	 * @param date
	 * @param pattern
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Date date, String pattern) {

		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Output is always in GMT+8, whatever the device zone.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sdf.format(date);
	}
	

	/**
	 * 毫秒数转换为Date
	 * 
	 * @param dateTimeMillis
	 * @return
	 */
	public static Date toDate(long dateTimeMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateTimeMillis);
		return cal.getTime();
	}
	
	/**
	 * 解析时间格式 yyyy-MM-dd HH:mm
	 * 
	 * @param dateTime
	 * @return 返回该时间的毫秒数，默认是0
	 */
	public static long parseDateTimeMillis(String dateTime) {
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Unparseable input gives 0 rather than an exception.
		return date == null ? 0l : date.getTime();
	}

	/**
	 * 解析时间格式 yyyy-MM-dd HH:mm:ss
	 * 
	 * @param dateTime
	 * @return 将时间格式化成00:00
	 * @throws Exception
	 */
	public static String formatHourMinute(String dateTime) throws Exception {
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
		Integer minute = calendar.get(Calendar.MINUTE);
		// %02x equals decimal zero-padding for 0 to 9, so 7 becomes 07; larger values print
		// plainly, giving results such as 09:05 or 14:30.
		String formatHourStr = hour.intValue() <= 9 ? String.format("%02x", hour) : hour.toString();
		String formatMinuteStr = minute.intValue() <= 9 ? String.format("%02x", minute) : minute.toString();
		return formatHourStr + ":" + formatMinuteStr;
	}

	/**
	 * 根据输入的时间，格式化 00-00 00:00
	 * 
	 * @param time
	 * @return
	 * @throws Exception
	 */
	public static String formatMonthDayTime(String time) throws Exception {
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar months run from 0, hence the + 1: index 0 prints as 01.
		Integer month = calendar.get(Calendar.MONTH) + 1;
		Integer day = calendar.get(Calendar.DAY_OF_MONTH);
		Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
		Integer minute = calendar.get(Calendar.MINUTE);
		String formatMonthStr = month.intValue() <= 9 ? String.format("%02x", month) : month.toString();
		String formatDayStr = day.intValue() <= 9 ? String.format("%02x", day) : day.toString();
		String formatHourStr = hour.intValue() <= 9 ? String.format("%02x", hour) : hour.toString();
		String formatMinuteStr = minute.intValue() <= 9 ? String.format("%02x", minute) : minute.toString();
		return formatMonthStr + "-" + formatDayStr + " " + formatHourStr + ":" + formatMinuteStr;
	}

	/**
	 * 解析时间格式 yyyy-MM-dd HH:mm
	 * 
	 * @param dateTime
	 * @return 返回该时间的Date，解析失败返回null
	 */
	public static Date parseDateMinute(String dateTime) {
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns null on a ParseException instead of the 0 that parseDateTimeMillis gives.
		return date;
	}

	/**
	 * 获取星期几 返回 周一，周二等
	 * 
	 * @param date
	 * @return
	 */
	public static String getWeekdayName(Context context, Date date) {
		String weekName = "";
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK is matched against each Calendar constant and mapped to a localized string
		// resource.
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		if (weekDay == Calendar.SUNDAY) {
			weekName = context.getResources().getString(R.string.sunday);
		} else if (weekDay == Calendar.MONDAY) {
			weekName = context.getResources().getString(R.string.monday);
		} else if (weekDay == Calendar.TUESDAY) {
			weekName = context.getResources().getString(R.string.tuesday);
		} else if (weekDay == Calendar.WEDNESDAY) {
			weekName = context.getResources().getString(R.string.wednesday);
		} else if (weekDay == Calendar.THURSDAY) {
			weekName = context.getResources().getString(R.string.thursday);
		} else if (weekDay == Calendar.FRIDAY) {
			weekName = context.getResources().getString(R.string.friday);
		} else if (weekDay == Calendar.SATURDAY) {
			weekName = context.getResources().getString(R.string.saturday);
		}
		return weekName;
	}

	/**
	 * 判断：是否time在otherTime之前，不严格意义上的比较，小时 > 分钟
	 *
	 * @param time      12 : 12
	 * @param otherTime 12 : 14
	 * @return 是的话，返回true
	 */
	public static boolean isTimeBefore(String time, String otherTime) {

		String[] timeSet = time.split(":");
		String[] otherTimeSet = otherTime.split(":");

		// Each time needs at least one colon with integers on either side, else parseInt or the
		// array index throws.
		Integer hour = Integer.parseInt(timeSet[0]);
		Integer minute = Integer.parseInt(timeSet[1]);
		Integer otherHour = Integer.parseInt(otherTimeSet[0]);
		Integer otherMinute = Integer.parseInt(otherTimeSet[1]);

		// An earlier hour wins regardless of minutes; equal hours compare minutes, and equal times
		// count as before. So 12:12 vs 12:14 and 12:12 vs 12:12 give true, while 13:00 vs 12:59
		// gives false. The != compares boxed Integers, which matches value equality only for -128
		// to 127.
		return hour <= otherHour && (hour != otherHour || minute <= otherMinute);
	}

	/**
	 * 获取当前时刻(+8)的年份
	 *
	 * @return 年份int
	 */
	public static int getCurrentYear() {
		// Year in GMT+8, which can differ from the device's year around midnight at year end.
		return Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).get(Calendar.YEAR);
	}

}
