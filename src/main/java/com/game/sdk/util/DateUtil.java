/*
 * Turns the current clock and epoch timestamps into date strings with SimpleDateFormat, in the
 * device's default time zone. Each method builds its own formatter, so no formatter is shared
 * between calls. Millisecond inputs go straight to formatMillis, while second inputs first pass
 * through formatSeconds, which scales them up. getTimeAgo chains formatMillisDefault, a re-parse
 * and getCurrentDateTime to get a rough age.
 */
package com.game.sdk.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类
 */
public class DateUtil {
	public static final String YMD_HMS_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String HOUR_MINUTE_DAY_PATTERN="HH:mm:dd";
	public static final String MD_HMS_PATTERN = "MM-dd HH:mm:ss";
	
	public static final String YEAR_MONTH_CN_PATTERN = "yyyy年MM月";
	private static final String MONTH_DAY_CN_PATTERN = "MM月dd日";
	
	public static final String YMD_CN_PATTERN = "yyyy年MM月dd日";
	
	public static final String YMD_PATTERN = "yyyy-MM-dd";
	
	public static final String SLASH_YMD_HMS_PATTERN = "yyyy/MM/dd HH:mm:ss";
	
	private static final String YEAR_PATTERN = "yyyy";
	private static final String MONTH_PATTERN = "MM";
	private static final String DAY_PATTERN = "dd";
	private static final String HOUR_PATTERN = "HH";
	private static final String MINUTE_PATTERN = "mm";
	private static final String SECOND_PATTERN = "ss";
	
	private static final String MD_PATTERN = "MM-dd";
 	/**
 	 * 获取当前年份
 	 * @return
 	 */
 	public static String getYear() {
 		// These current-field getters return zero-padded strings, e.g. "07" for July from
 		// getMonth.
 		SimpleDateFormat sdf = new SimpleDateFormat(YEAR_PATTERN);
 		Date now = new Date();
 		String year = sdf.format(now);
 		return year;
 	}
 	
 	/**
 	 * 获取当前月份
 	 * @return
 	 */
 	public static String getMonth() {
 		SimpleDateFormat sdf = new SimpleDateFormat(MONTH_PATTERN);
 		Date now = new Date();
 		String month = sdf.format(now);
 		return month;
 	}

 	/**
 	 * 获取当前号数
 	 * @return
 	 */
 	public static String getDay() {
 		SimpleDateFormat sdf = new SimpleDateFormat(DAY_PATTERN);
 		Date now = new Date();
 		String day = sdf.format(now);
 		return day;
 	}
 	
	/**
	 * 获取当前小时
	 * @return
	 */
	public static String getHour() {
		SimpleDateFormat sdf = new SimpleDateFormat(HOUR_PATTERN);
		Date now = new Date();
		String hour = sdf.format(now);
		return hour;
	}
	
	

	/**
	 * 获取当前分数
	 * @return
	 */
	public static String getMinute() {
		SimpleDateFormat sdf = new SimpleDateFormat(MINUTE_PATTERN);
		Date now = new Date();
		String minute = sdf.format(now);
		return minute;
	}
	
	/**
	 * 获取当前秒数
	 * @return
	 */
	public static String getSecond() {
		SimpleDateFormat sdf = new SimpleDateFormat(SECOND_PATTERN);
		Date now = new Date();
		String second = sdf.format(now);
		return second;
	}
	/**
	 *把时间转为秒数
	 *
	 * @param dateTime 2016-1-1 00:00:00
	 * @return
	 */
	public static String parseToSeconds(String dateTime) {
		// Stays null when parsing fails, so text such as "2016/01/01" gives null instead of an
		// exception.
		String seconds = null;
		SimpleDateFormat format = new SimpleDateFormat(
				YMD_HMS_PATTERN,
				Locale.CHINA);
		try {
			// Read in the default time zone. An unpadded month or day, as in "2016-1-1 00:00:00",
			// still parses, because parsing does not need the padded width.
			Date date = format.parse(dateTime);
			// The whole seconds of the millisecond value, e.g. 1451577600000 gives "1451577600".
			seconds=String.valueOf(date.getTime() / 1000);
		} catch (Exception e) {
			Log.e("catch", "err: ",e);
		}
		return seconds;
	}
	
	/**
	 * 获取当前时间 
	 * @return
	 */
	public static long getCurrentTimeMillis(){
		return System.currentTimeMillis();
	}
	/**
	 * 将时间戳转成代码格式化日期显示。
	 *
	 * @param millis 毫秒矢量
	 * @param pattern 日期模式 "yyyy-MM-dd"
	 *
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatMillis(Long millis, String pattern) {
		// Example: 1451577600000 with "yyyy-MM-dd" gives "2016-01-01" when the default zone is
		// UTC+8.
		DateFormat df = new SimpleDateFormat(pattern);
		String ret = df.format(new Date(millis));
		if (TextUtils.isEmpty(ret))
			return "";
		return ret;
	}

    public static String formatMillisDefault(String millis){
        // The string must hold epoch milliseconds as digits, or Long.parseLong throws
        // NumberFormatException, which getTimeAgo catches.
        return formatMillis(Long.parseLong(millis), YMD_HMS_PATTERN);
    }

	/**
	 * 将秒数化成格式化日期显示。
	 *
	 * @param seconds 秒矢量。
	 * @param pattern 日期模式 "yyyy-MM-dd"
	 *
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatSeconds(Long seconds, String pattern) {
		// Scales seconds to milliseconds, e.g. 1451577600 becomes 1451577600000.
		return formatMillis(seconds * 1000, pattern);
	}

	public static String formatDate(String millis){
		// Unlike formatYearMonth and the two methods after it, this reads the string as
		// milliseconds.
		return formatMillis(Long.parseLong(millis), YMD_PATTERN);
	}

	/**
	 * The string is read as seconds, as it is in formatMonthDay and formatMonth.
	 */
	public static String formatYearMonth(String seconds){
		return formatSeconds(Long.parseLong(seconds), YEAR_MONTH_CN_PATTERN);
	}

	public static String formatMonthDay(String seconds){
		return formatSeconds(Long.parseLong(seconds), MD_PATTERN);
	}

	public static String formatMonth(String seconds){
		return formatSeconds(Long.parseLong(seconds), MONTH_PATTERN);
	}

	/**
	 * 根据时间来得到时间差  如：1分钟前
	 * @param time
	 * @return
	 */
	public static String getTimeAgo(String time){
		// null, empty and the text "null" return "" before any parsing.
		if(!CommonUtil.isValid(time)){
			return "";
		}

		long days = 0;
		long hours = 0;
		long minutes = 0;

		try {
			// Formatting and then re-parsing drops the milliseconds, so both sides are compared at
			// whole-second precision.
			String dateTime = formatMillisDefault(time);

			SimpleDateFormat sdf = new SimpleDateFormat(YMD_HMS_PATTERN);
			Date begin = sdf.parse(dateTime);
			Date end = sdf.parse(getCurrentDateTime());

			// between is negative for a past time. Java division truncates toward zero, so days,
			// hours and minutes share its sign, and Math.abs below gives back the count.
			long between = (begin.getTime() - end.getTime());// 得到两者的毫秒数

			// E.g. 90 minutes ago: between = -5,400,000, days = 0, hours = -1, minutes =
			// (-5,400,000 + 3,600,000) / 60,000 = -30, so the result is "1小时前".
			days = between / (24 * 60 * 60 * 1000);
			hours = (between - days * (24 * 60 * 60 * 1000))
					/ (60 * 60 * 1000);

			minutes = (between - days * (24 * 60 * 60 * 1000) - hours
					* (60 * 60 * 1000)) / (60 * 1000);
			// Only the largest nonzero unit is shown, and anything under a full minute still reads
			// "1分前".
			if (Math.abs(days) > 0) {
				time = Math.abs(days) + "天" + "前";
			} else if (Math.abs(hours) > 0) {
				time = Math.abs(hours) + "小时" + "前";
			} else if (Math.abs(minutes) > 0) {
				time = Math.abs(minutes) + "分" + "前";
			} else {
				time = "1" + "分" + "前";
			}
		} catch (Exception e) {
		}
		// On any exception the input comes back unchanged, e.g. non-numeric text is returned as
		// given.
		return time;
	}
	
	/**
	 * 获取当前日期
	 * @return 	String 2016-09-26
	 */
	public static String getCurrentDate(){
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat(YMD_PATTERN);
		return sdf.format(date);
	}
	
	/**
	 * 获取现在时间
	 *
	 * @return 返回时间类型 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDateTime() {
		// getTimeAgo parses this output back with the same pattern.
		SimpleDateFormat formatter = new SimpleDateFormat(
				YMD_HMS_PATTERN);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	
	 public static String getWeekdayName(){
	        String weekday="";
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(new Date(System.currentTimeMillis()));
	        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each case also prints
	        // the name to standard output.
	        switch (cal.get(Calendar.DAY_OF_WEEK)) {
				case 1:
					weekday="星期日";
					System.out.println("星期日");
					break;
				case 2:
					weekday="星期一";
					System.out.println("星期一");
					break;
				case 3:
					weekday="星期二";
					System.out.println("星期二");
					break;
				case 4:
					weekday="星期三";
					System.out.println("星期三");
					break;
				case 5:
					weekday="星期四";
					System.out.println("星期四"); 
					break;
				case 6:
					weekday="星期五";
					System.out.println("星期五");
					break;
				case 7:
					weekday="星期六";
					System.out.println("星期六");
					break;

			}
	        return weekday;
	  
	       }
}
