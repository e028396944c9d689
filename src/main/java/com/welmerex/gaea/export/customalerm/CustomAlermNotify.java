/*
 * Gives scripts an API for custom alarms. It turns a JSON description into a CustomAlerm, hands
 * storage and scheduling to CustomAlarmReceiver, and cancels shown notifications when alarms are
 * removed. A static map from alarm id to notification id is filled through addToMap, read by
 * removeAlarm and removeAlarms, and emptied by clean. getInstance keeps one shared object, whose
 * NotificationManager comes from the context passed on the first call.
 */
package com.welmerex.gaea.export.customalerm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeArray;

public class CustomAlermNotify {
	public static CustomAlermNotify mInstance = null;
	/**
	 * Static, so the id mapping is shared by every instance and is not tied to the singleton's
	 * lifetime.
	 */
	private static Map<String, Integer> map = new HashMap<String, Integer>();
	private NotificationManager notificationManager;
	
	public static void addToMap(String alarmId, int notificationId) {
		map.put(alarmId, notificationId);
	}
	
	public CustomAlermNotify(Context context) {
		notificationManager = (NotificationManager)context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
	}
	
	public static CustomAlermNotify getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CustomAlermNotify(context);
		}
		return mInstance;
	}
	
	/**
	 * Returns a JSON string holding code 0 when the receiver accepted the alarm and -1 otherwise,
	 * plus the new id; empty or unparsable input yields code -1 and an empty id.
	 */
	public String addAlarm(String alermInfo, Context context) {
		String alermId = "";
		int code = -1;
		if (alermInfo.length() > 0) {
			JSONObject object = null;
			try {
				object = new JSONObject(alermInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each field is read on its own, so a missing or mistyped one only keeps its default:
			// time 0, circle "once", an empty message, the app label as title and vibrate 0.
			if (object != null) {
				long time = 0;
				try {
					time = object.getLong("time");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String circle = "once";
				try {
					circle = object.getString("circle");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String message = "";
				try {
					message = object.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The application's label becomes the title whenever the JSON has no usable title.
				String title = getAppName(context);
				try {
					title = object.getString("title");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int vibrate = 0;
				try {
					vibrate = object.getInt("vibrate");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					
					java.util.Calendar calendar = java.util.Calendar
							.getInstance();
					int hour = 0;
					int minute = 0;
					int month = 0;
					int day_of_month = 0;
					int day_of_week = 0;
					int day_of_year = 0;
					int second = 0;
					int millisecond = 0;
					int year = 0;
					// The id is the clock time at which the alarm is added, not the alarm time. It
					// is set before addAlerm runs, so a failed add still returns it, paired with
					// code -1.
					long id = calendar.getTimeInMillis();
					alermId = String.valueOf(id);
					// The calendar is then moved to the requested time and split into fields in
					// the device's default time zone; for time 0 these are the epoch's fields in
					// that zone.
					calendar.setTimeInMillis(time);
					hour = calendar.get(Calendar.HOUR_OF_DAY);
					minute = calendar.get(Calendar.MINUTE);
					month = calendar.get(Calendar.MONTH);
					day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
					day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
					day_of_year = calendar.get(Calendar.DAY_OF_YEAR);
					second = calendar
							.get(Calendar.SECOND);
					millisecond = calendar
							.get(Calendar.MILLISECOND);
					year = calendar.get(Calendar.YEAR);
					
					CustomAlerm alerm = new CustomAlerm();
					alerm.title = title;
					alerm.message = message;
					alerm.alermId = String.valueOf(id);
					alerm.minute = minute;
					alerm.second = second;
					alerm.millisecond = millisecond;
					alerm.hour = hour;
					alerm.month = month;
					alerm.time = time;
					alerm.day_of_month = day_of_month;
					alerm.day_of_week = day_of_week;
					alerm.year = year;
					alerm.circle = circle;
					alerm.vibrate = vibrate;
					boolean result = CustomAlarmReceiver.addAlerm(
							context, alerm);
					if (result) {
						code = 0;
					}
					

				} catch (Exception e) {
					code = -1;
					e.printStackTrace();
				}

			}

		}
		
		JSONObject object = new JSONObject();
		try {
			object.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			object.put("id", alermId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * Returns false on every path.
	 */
	protected boolean clean() {
		if (map != null) {
			map.clear();
		}
		return false;
	}
	
	public String getAlarm(String alarmId, Context context) {
		String alarmInfo = CustomAlarmReceiver
				.getAlerm(alarmId, context);
		return alarmInfo;
		
	}
	
	public NativeArray getAlerms(Context context, HtmlPage page) {
		 NativeArray alerms = CustomAlarmReceiver
				.getAlerms(context, page);
		return alerms;
	}
	
	public String getAppName(Context context) {
		String appName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(), 0);
			appName = applicationInfo.loadLabel(packageManager).toString();
		} catch (Exception e) {
			e.printStackTrace();
			appName = context.getString(AppUtil.getResourceId(context,
					"R.string.exmobi_app_name"));
		}
		return appName;
	}
	
	public boolean removeAlarm(String id, Context context) {
		
		// Only notifications recorded through addToMap can be cancelled here. The receiver is
		// asked to remove the alarm whether or not a mapping existed, and its answer becomes the
		// result.
		if (notificationManager != null && map != null && map.containsKey(id)) {
			int notificationId = map.get(id);
			notificationManager.cancel(notificationId);
			map.remove(id);
		}
		return CustomAlarmReceiver.removeAlarm(id, context);
	}
	
	public boolean removeAlarms(Context context) {
		// Every recorded notification is cancelled before the map is emptied, and the receiver
		// then removes all stored alarms.
		if (notificationManager != null && map != null && map.size() > 0) {
			Set<Map.Entry<String, Integer>> set = map.entrySet();
			for (Iterator<Map.Entry<String, Integer>> it = set.iterator(); it.hasNext();) {
				Map.Entry<String, Integer> entry = it.next();
				int id = entry.getValue();
				notificationManager.cancel(id);
			}
			
			map.clear();
		}
		return CustomAlarmReceiver.removeAlarms(context);
	}
}
