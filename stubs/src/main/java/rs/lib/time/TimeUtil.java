// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Local dates ("yyyy-MM-dd") and times ("yyyy-MM-dd'T'HH:mm") as text, and day counts.
 */
public class TimeUtil {
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm";

	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	public static String formatTime(Date date) {
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(date);
	}

	/**
	 * @return null for null or unreadable text
	 */
	public static Date parseDate(String s) {
		return parse(s, DATE_FORMAT);
	}

	public static Date parseTime(String s) {
		return parse(s, TIME_FORMAT);
	}

	private static Date parse(String s, String format) {
		if (s == null) return null;
		try {
			return new SimpleDateFormat(format, Locale.US).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The calendar days from b's day to a's day (negative when a's day is earlier).
	 */
	public static int getDayDelta(Date a, Date b) {
		return (int) Math.round((dayAt(a, 0).getTimeInMillis() - dayAt(b, 0).getTimeInMillis()) / (24 * 3600 * 1000.0));
	}

	/**
	 * The given hour of the date's day.
	 */
	public static Calendar dayAt(Date date, int hour) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
