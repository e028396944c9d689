package com.welmerex.gaea.export.customalerm;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * One custom alarm: its text, its time (ms) with the calendar fields taken from it, and its
 * circle: "once", "daily", "workday", "weekly", "monthly" or "yearly".
 */
public class CustomAlerm {

	public String alermId;
	public String title;
	public String message;
	public String circle = "once";
	public int vibrate;
	public long time;
	public int year, month, day_of_month, day_of_week, hour, minute, second, millisecond;
	/** The alarm's mode (see getMode); 2 = workday. */
	public int dateMode;

	static final String[] CIRCLES = {"daily", "workday", "weekly", "monthly", "yearly"};

	/** 1 daily, 2 workday, 3 weekly, 4 monthly, 5 yearly; 6 once (also for an unknown circle). */
	public int getMode() {
		for (int i = 0; i < CIRCLES.length; i++) {
			if (CIRCLES[i].equals(circle)) {
				return i + 1;
			}
		}
		return 6;
	}

	/**
	 * Moves time to the first occurrence after now and returns 1; a once-alarm has none and
	 * gives 0. A workday alarm's next time skips Saturday and Sunday.
	 */
	public int getNextAlerm() {
		int mode = getMode();
		if (mode == 6) {
			return 0;
		}
		int field = mode <= 2 ? Calendar.DAY_OF_MONTH
				: mode == 3 ? Calendar.WEEK_OF_YEAR : mode == 4 ? Calendar.MONTH : Calendar.YEAR;
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		cal.setTimeInMillis(time);
		int steps = 0;
		while (cal.getTimeInMillis() <= now
				|| (mode == 2 && !CustomAlermNotification.workdayNotification(cal.getTime()))) {
			steps++;
			cal.setTimeInMillis(time);
			// Counted from the first time, so a 31st stays the 31st (or the month's last day).
			cal.add(field, steps);
		}
		time = cal.getTimeInMillis();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day_of_month = cal.get(Calendar.DAY_OF_MONTH);
		day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		return 1;
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("id", alermId).put("title", title).put("message", message)
				.put("circle", circle).put("vibrate", vibrate).put("time", time)
				.put("year", year).put("month", month).put("day_of_month", day_of_month)
				.put("day_of_week", day_of_week).put("hour", hour).put("minute", minute)
				.put("second", second).put("millisecond", millisecond);
	}

	static CustomAlerm fromJson(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		CustomAlerm a = new CustomAlerm();
		a.alermId = o.getString("id");
		a.title = o.optString("title");
		a.message = o.optString("message");
		a.circle = o.optString("circle", "once");
		a.vibrate = o.optInt("vibrate");
		a.time = o.getLong("time");
		a.year = o.optInt("year");
		a.month = o.optInt("month");
		a.day_of_month = o.optInt("day_of_month");
		a.day_of_week = o.optInt("day_of_week");
		a.hour = o.optInt("hour");
		a.minute = o.optInt("minute");
		a.second = o.optInt("second");
		a.millisecond = o.optInt("millisecond");
		a.dateMode = a.getMode();
		return a;
	}
}
