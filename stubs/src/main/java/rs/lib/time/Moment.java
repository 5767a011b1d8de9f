// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.time;

import java.util.Calendar;
import java.util.Date;

import rs.lib.event.Event;
import rs.lib.event.Signal;

/**
 * A point in a location's local time, or live: then it is the current time. Setters change the
 * moment quietly; apply() tells onChange.
 */
public class Moment {
	public final Signal onChange = new Signal();

	private boolean myLive = true;
	private long myLocalTimeMs;

	public Date getLocalTime() {
		return new Date(getLocalTimeMs());
	}

	public long getLocalTimeMs() {
		return myLive ? System.currentTimeMillis() : myLocalTimeMs;
	}

	/**
	 * "night" before 6, "morning" before 12, "day" before 18, "evening" before 22, then "night".
	 */
	public String getDayPart() {
		Calendar c = Calendar.getInstance();
		c.setTime(getLocalTime());
		int hour = c.get(Calendar.HOUR_OF_DAY);
		return hour < 6 ? "night" : hour < 12 ? "morning" : hour < 18 ? "day" : hour < 22 ? "evening" : "night";
	}

	/**
	 * Noon of the given date's day.
	 */
	public void setLocalDay(Date date) {
		setLocalTime(TimeUtil.dayAt(date, 12).getTime());
	}

	public void setLocalTime(Date date) {
		myLive = false;
		myLocalTimeMs = date.getTime();
	}

	public boolean isLive() {
		return myLive;
	}

	public void setLive() {
		myLive = true;
	}

	public void apply() {
		onChange.dispatch(new Event("change"));
	}

	/**
	 * Takes the other moment's time (or liveness) and applies it.
	 */
	public void assign(Moment m) {
		myLive = m.myLive;
		myLocalTimeMs = m.myLocalTimeMs;
		apply();
	}
}
