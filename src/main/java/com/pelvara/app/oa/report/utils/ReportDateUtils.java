/*
 * Produces the date labels and millisecond bounds that report screens use for daily, weekly and
 * monthly periods, with labels in the yyyy年M月d日 style and weekday names from weekdayName. Weeks
 * run Monday to Sunday: every week method first moves the caller's GregorianCalendar to Monday
 * with mondayOffset and then by whole weeks, so each call changes the calendar it is given and a
 * fresh calendar is needed per call. Day starts are found two ways: older methods floor epoch
 * millis to a UTC day and subtract eight hours, while startOfDay and the get*Start and get*End
 * methods clear the time fields in the calendar's own zone.
 */
package com.pelvara.app.oa.report.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ReportDateUtils {

	/**
	 * Never assigned in this class, so it stays 0 and the week arithmetic below reduces to fixed
	 * steps of zero to three weeks back.
	 */
	private static int weekOffset = 0;

	/**
	 * Days to add to reach the Monday of the same week, where Calendar numbers Sunday 1 through
	 * Saturday 7. Wednesday (4) gives 2 - 4 = -2 and Monday gives 0; Sunday is forced to -6 so it
	 * belongs to the week that began six days earlier and not to the next one.
	 */
	private static int mondayOffset(GregorianCalendar cal) {
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		int mondayOffset = 2 - weekday;
		if (weekday == 1) {
			mondayOffset = -6;
		}
		return mondayOffset;
	}

	/**
	 * Shared by all weekday methods, which store their latest result here before returning it, so
	 * a reader sees whichever call ran last.
	 */
	private static String weekdayName;

	public static String formatMondayThreeWeeksAgo(GregorianCalendar cal) {
		// With weekOffset at 0 this adds the Monday offset plus -21 days; a Wednesday moves back 2
		// + 21 = 23 days, and the caller's calendar keeps that new date.
		cal.add(Calendar.DATE, mondayOffset(cal) + (weekOffset - 3) * 7);
		Date thisMonday = cal.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
		String monday = format.format(thisMonday);
		return monday;
	}

	public static String formatMondayTwoWeeksAgo(GregorianCalendar cal) {
		cal.add(Calendar.DATE, mondayOffset(cal) + (weekOffset - 2) * 7);
		Date thisMonday = cal.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
		String monday = format.format(thisMonday);
		return monday;
	}

	public static String formatMondayLastWeek(GregorianCalendar cal) {
		cal.add(Calendar.DATE, mondayOffset(cal) + (weekOffset - 1) * 7);
		Date thisMonday = cal.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
		String monday = format.format(thisMonday);
		return monday;
	}

	public static String formatThisMonday(GregorianCalendar cal) {
		cal.add(Calendar.DATE, mondayOffset(cal));
		Date thisMonday = cal.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
		String monday = format.format(thisMonday);
		return monday;
	}
	
	public static Long thisMondayMillis(GregorianCalendar cal) {
		cal.add(Calendar.DATE, mondayOffset(cal));
		Date thisMonday = cal.getTime();
		long millis = thisMonday.getTime();
		// Floors to midnight UTC and then subtracts eight hours, which is midnight in a UTC+8 zone
		// whatever the device zone. A Monday at 02:00 UTC floors to 00:00 UTC and ends at 16:00
		// UTC on Sunday, which is Monday 00:00 at UTC+8.
		long todayStart = millis - millis % MILLIS_PER_DAY - 8 * MILLIS_PER_HOUR;
		return todayStart;
	}

	public static String formatSundayThreeWeeksAgo(GregorianCalendar cal) {
		// The extra 6 days step from that week's Monday to its Sunday.
		cal.add(Calendar.DATE, mondayOffset(cal) + (weekOffset - 3) * 7 + 6);
		Date thisSunday = cal.getTime();
		SimpleDateFormat format = null;
		// Drops the year when the Sunday lies in the current year by the device clock, so the
		// label reads M月d日 for this year and yyyy年M月d日 for any other.
		if (isSameYear(thisSunday)) {
			format = new SimpleDateFormat("M月d日");
		} else {
			format = new SimpleDateFormat("yyyy年M月d日");
		}
		String sunday = format.format(thisSunday);
		return sunday;
	}
	
	/**
	 * Reaches the same Sunday as formatSundayThreeWeeksAgo but returns its UTC+8 midnight, using
	 * the same floor-and-subtract arithmetic as thisMondayMillis.
	 */
	public static Long sundayMillisThreeWeeksAgo(GregorianCalendar cal) {
		cal.add(Calendar.DATE, mondayOffset(cal) + (weekOffset - 3) * 7 + 6);
		Date thisMonday = cal.getTime();
		long millis = thisMonday.getTime();
		long todayStart = millis - millis % MILLIS_PER_DAY - 8 * MILLIS_PER_HOUR;
		return todayStart;
	}
	
	public static String formatSundayTwoWeeksAgo(GregorianCalendar cal) {
		cal.add(Calendar.DATE, mondayOffset(cal) + (weekOffset - 2) * 7 + 6);
		Date thisSunday = cal.getTime();
		SimpleDateFormat format = null;
		if (isSameYear(thisSunday)) {
			format = new SimpleDateFormat("M月d日");
		} else {
			format = new SimpleDateFormat("yyyy年M月d日");
		}
		String sunday = format.format(thisSunday);
		return sunday;
	}

	public static String formatSundayLastWeek(GregorianCalendar cal) {
		cal.add(Calendar.DATE, mondayOffset(cal) + (weekOffset - 1) * 7 + 6);
		Date thisSunday = cal.getTime();
		SimpleDateFormat format = null;
		if (isSameYear(thisSunday)) {
			format = new SimpleDateFormat("M月d日");
		} else {
			format = new SimpleDateFormat("yyyy年M月d日");
		}
		String sunday = format.format(thisSunday);
		return sunday;
	}

	public static String formatThisSunday(GregorianCalendar cal) {
		// Unlike the other this-week methods it adds weekOffset * 7, which is 0, so it lands six
		// days after formatThisMonday's Monday.
		cal.add(Calendar.DATE, mondayOffset(cal) + weekOffset * 7 + 6);
		Date thisSunday = cal.getTime();
		SimpleDateFormat format = null;
		if (isSameYear(thisSunday)) {
			format = new SimpleDateFormat("M月d日");
		} else {
			format = new SimpleDateFormat("yyyy年M月d日");
		}
		String sunday = format.format(thisSunday);
		return sunday;
	}

	/**
	 * Compares only the four-digit year strings of now and dt; dt goes to SimpleDateFormat.format,
	 * which takes a Date or a Number of epoch millis.
	 */
	public static boolean isSameYear(Object dt) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String now = sdf.format(System.currentTimeMillis());
		String time = sdf.format(dt);
		return now.equals(time);
	}

	public static String formatToday() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, 0);
		dt = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		String time = sdf.format(dt);
		return time;
	}
	
	private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
	private static final long MILLIS_PER_HOUR = 60 * 60 * 1000;
	
	/**
	 * Today's midnight at UTC+8 taken from the epoch clock: floor to the UTC day, then step back
	 * eight hours.
	 */
	public static long todayStartMillis() {
		long millis = System.currentTimeMillis();
		long todayStart = millis - millis % MILLIS_PER_DAY - 8 * MILLIS_PER_HOUR;
		return todayStart;
	}
	
	public static String formatYesterday() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -1);
		dt = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		String time = sdf.format(dt);
		return time;
	}

	public static String formatTwoDaysAgo() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -2);
		dt = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		String time = sdf.format(dt);
		return time;
	}

	public static String formatThreeDaysAgo() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -3);
		dt = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		String time = sdf.format(dt);
		return time;
	}

	public static String formatFourDaysAgo() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -4);
		dt = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		String time = sdf.format(dt);
		return time;
	}

	public static String formatFiveDaysAgo() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -5);
		dt = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		String time = sdf.format(dt);
		return time;
	}

	public static String formatSixDaysAgo() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -6);
		dt = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		String time = sdf.format(dt);
		return time;
	}
	
	public static Long sixDaysAgoStartMillis() {
		// Six whole days before that midnight, so together with today the span covers seven days,
		// the same days labelled by formatSixDaysAgo through formatToday.
		long sixDaysAgoStart = todayStartMillis() - 6 * MILLIS_PER_DAY;
		return sixDaysAgoStart;
	}

	public static String weekdayToday() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, 0);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		weekdayName = weekdayName(weekday);
		return weekdayName;
	}

	public static String weekdayYesterday() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -1);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		weekdayName = weekdayName(weekday);
		return weekdayName;
	}

	public static String weekdayTwoDaysAgo() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -2);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		weekdayName = weekdayName(weekday);
		return weekdayName;
	}

	public static String weekdayThreeDaysAgo() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -3);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		weekdayName = weekdayName(weekday);
		return weekdayName;
	}

	public static String weekdayFourDaysAgo() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -4);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		weekdayName = weekdayName(weekday);
		return weekdayName;
	}

	public static String weekdayFiveDaysAgo() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -5);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		weekdayName = weekdayName(weekday);
		return weekdayName;
	}

	public static String weekdaySixDaysAgo() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -6);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		weekdayName = weekdayName(weekday);
		return weekdayName;
	}

	public static String formatThisMonth() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.MONTH, 0);
		dt = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
		String time = sdf.format(dt);
		return time;
	}
	
	public static Long thisMonthStartMillis() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.MONTH, 0);
		// The time of day is kept; only the day becomes 1 before the UTC+8 day floor is applied.
		calendar.set(Calendar.DATE, 1);
		Date monthStart = calendar.getTime();
		long millis = monthStart.getTime();
		long todayStart = millis - millis % MILLIS_PER_DAY - 8 * MILLIS_PER_HOUR;
		return todayStart;
	}

	/**
	 * 上个月
	 */
	public static String formatLastMonth() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.MONTH, -1);
		// Setting day 1 after the month step leaves the printed month unchanged, since only year
		// and month are formatted.
		calendar.set(Calendar.DATE, 1);
		dt = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
		String time = sdf.format(dt);
		return time;
	}

	public static String formatTwoMonthsAgo() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		// No day reset here. Calendar.add clamps the day to the target month, so 31 May minus two
		// months is 31 March, and a short target month gives its last day, still printed under the
		// right month.
		calendar.add(Calendar.MONTH, -2);
		dt = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
		String time = sdf.format(dt);
		return time;
	}

	public static String formatThreeMonthsAgo() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.MONTH, -3);
		dt = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
		String time = sdf.format(dt);
		return time;
	}
	
	public static Long threeMonthsAgoStartMillis() {
		Date dt = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.MONTH, -3);
		calendar.set(Calendar.DATE, 1);
		Date monthStart = calendar.getTime();
		long millis = monthStart.getTime();
		long todayStart = millis - millis % MILLIS_PER_DAY - 8 * MILLIS_PER_HOUR;
		return todayStart;
	}

	/**
	 * Maps Calendar's 1 (Sunday) through 7 (Saturday) to Chinese weekday names; any other number
	 * gives the empty string.
	 */
	public static String weekdayName(int weekday) {
		String weekdayName = "";
		if (2 == weekday) {
			weekdayName = "星期一";
		} else if (3 == weekday) {
			weekdayName = "星期二";
		} else if (4 == weekday) {
			weekdayName = "星期三";
		} else if (5 == weekday) {
			weekdayName = "星期四";
		} else if (6 == weekday) {
			weekdayName = "星期五";
		} else if (7 == weekday) {
			weekdayName = "星期六";
		} else if (1 == weekday) {
			weekdayName = "星期日";
		}
		return weekdayName;
	}
	
	/**
	 * 
	 * @param dt 日期
	 * @return 粗糙的返回参数日期所属的星期一是参数日期的几天前
	 */
	private static int mondayOffsetOf(Date dt) {
		// Same rule as mondayOffset but on a new calendar, so the caller's Date is not moved.
		GregorianCalendar g = new GregorianCalendar();
		g.setTime(dt);
		int weekday = g.get(Calendar.DAY_OF_WEEK);
		int mondayOffset = 2 - weekday;
		if (weekday == 1) {
			mondayOffset = -6;
		}
		return mondayOffset;
	}
	
	/**
	 * 
	 * @param dt 日期
	 * @return 参数日期所属星期一的日期
	 */
	public static String formatMondayOf(Date dt) {
		int mondayOffset = mondayOffsetOf(dt);
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(dt);
		cal.add(Calendar.DATE, mondayOffset);
		Date monday = cal.getTime();
		String dateStr = "yyyy年M月d日";
		SimpleDateFormat format = new SimpleDateFormat(dateStr);
		String mondayStr = format.format(monday);
		return mondayStr;
	}
	
	/**
	 * 
	 * @param dt 日期
	 * @return 参数日期所在的星期日的日期
	 */
	public static String formatSundayOf(Date dt) {
		int mondayOffset = mondayOffsetOf(dt);
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(dt);
		// Adds weekOffset * 7, which is 0, so the result is six days after formatMondayOf's Monday
		// for the same date.
		cal.add(Calendar.DATE, mondayOffset + weekOffset * 7 + 6);
		Date thisSunday = cal.getTime();
		String dateStr = "yyyy年M月d日";
		SimpleDateFormat format = new SimpleDateFormat(dateStr);
		String sunday = format.format(thisSunday);
		return sunday;
	}
	
	/**
	 * 
	 * @param dt 日期
	 * @return 参数日期是星期几
	 */
	public static String weekdayOf(Date dt) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		weekdayName = weekdayName(weekday);
		return weekdayName;
	}

	/**
	 * Local midnight of the calendar's day.
	 */
	private static long startOfDay(Calendar cal) {
		// Clears the time fields in the calendar's own zone and changes cal itself, so callers
		// pass calendars they no longer need.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * 今天0点（含）
	 */
	public static long getDayStart() {
		return startOfDay(Calendar.getInstance());
	}

	/**
	 * 明天0点（不含），即今天的结束
	 */
	public static long getDayEnd() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		return startOfDay(cal);
	}

	/**
	 * 本周一0点（含）；moves cal like the other week methods.
	 */
	public static long getWeekStart(GregorianCalendar cal) {
		cal.add(Calendar.DATE, mondayOffset(cal));
		return startOfDay(cal);
	}

	/**
	 * 下周一0点（不含），即本周日的结束；moves cal like the other week methods.
	 */
	public static long getWeekEnd(GregorianCalendar cal) {
		// Monday offset plus 7 lands on the next Monday; a Sunday gives -6 + 7 = 1, the following
		// day.
		cal.add(Calendar.DATE, mondayOffset(cal) + 7);
		return startOfDay(cal);
	}

	/**
	 * 本月1日0点（含）
	 */
	public static long getMonthStart() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, 1);
		return startOfDay(cal);
	}

	/**
	 * 下月1日0点（不含），即本月的结束
	 */
	public static long getMonthEnd() {
		Calendar cal = Calendar.getInstance();
		// Day 1 is set before adding the month so the step cannot clamp. From 31 January this
		// yields 1 February, whereas adding first would give 28 or 29 February.
		cal.set(Calendar.DATE, 1);
		cal.add(Calendar.MONTH, 1);
		return startOfDay(cal);
	}
}
