package com.welmerex.gaea.export.customalerm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.TopLevel;

/**
 * Keeps custom alarms as JSON in SharedPreferences (one entry per alarm id), schedules each with
 * AlarmManager, and on an alarm's broadcast shows it through CustomAlermNotification.
 */
public class CustomAlarmReceiver extends BroadcastReceiver {

	static final String PREFS = "custom_alarms";
	static final String EXTRA_ID = "alermId";

	@Override
	public void onReceive(Context context, Intent intent) {
		CustomAlerm alerm = load(context, intent.getStringExtra(EXTRA_ID));
		if (alerm == null) {
			return;
		}
		int before = CustomAlermNotification.mId;
		CustomAlermNotification.notification(context, alerm);
		if (CustomAlermNotification.mId != before) {
			CustomAlermNotify.addToMap(alerm.alermId, CustomAlermNotification.mId);
		} else if (alerm.dateMode == 2 && alerm.getNextAlerm() == 1) {
			// A workday alarm on a weekend: nothing was shown or rescheduled, so schedule it here.
			addNextAlerm(context, alerm);
		}
	}

	/** Stores the alarm and schedules it at its time. */
	public static boolean addAlerm(Context context, CustomAlerm alerm) {
		try {
			alerm.dateMode = alerm.getMode();
			prefs(context).edit().putString(alerm.alermId, alerm.toJson().toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = pending(context, alerm.alermId);
		if (Build.VERSION.SDK_INT < 31 || am.canScheduleExactAlarms()) {
			am.setExact(AlarmManager.RTC_WAKEUP, alerm.time, pi);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, alerm.time, pi);
		}
		return true;
	}

	/** Stores and schedules a repeating alarm at the next time getNextAlerm() gave it. */
	public static boolean addNextAlerm(Context context, CustomAlerm alerm) {
		return addAlerm(context, alerm);
	}

	/** Drops a stored alarm and cancels its AlarmManager entry. */
	public static void removeAlerm(Context context, String alermId) {
		prefs(context).edit().remove(alermId).commit();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pending(context, alermId));
	}

	/** Returns true when the alarm was stored. */
	public static boolean removeAlarm(String alermId, Context context) {
		boolean had = alermId != null && prefs(context).contains(alermId);
		if (had) {
			removeAlerm(context, alermId);
		}
		return had;
	}

	public static boolean removeAlarms(Context context) {
		for (String id : new ArrayList<String>(prefs(context).getAll().keySet())) {
			removeAlerm(context, id);
		}
		return true;
	}

	/** The stored alarm as JSON, or "" when there is none. */
	public static String getAlerm(String alermId, Context context) {
		return alermId == null ? "" : prefs(context).getString(alermId, "");
	}

	/**
	 * Every stored alarm as a JSON string, ordered by id (creation time); with a page, the array
	 * is a script array of that page's scope.
	 */
	public static NativeArray getAlerms(Context context, HtmlPage page) {
		List<String> ids = new ArrayList<String>();
		Map<String, ?> all = prefs(context).getAll();
		ids.addAll(all.keySet());
		java.util.Collections.sort(ids);
		Object[] list = new Object[ids.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = all.get(ids.get(i));
		}
		NativeArray array = new NativeArray(list);
		if (page != null && page.jscript != null) {
			ScriptRuntime.setBuiltinProtoAndParent(array, page.jscript.getScope(), TopLevel.Builtins.Array);
		}
		return array;
	}

	static CustomAlerm load(Context context, String alermId) {
		String json = getAlerm(alermId, context);
		if (json.length() == 0) {
			return null;
		}
		try {
			return CustomAlerm.fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static PendingIntent pending(Context context, String alermId) {
		Intent intent = new Intent(context, CustomAlarmReceiver.class).putExtra(EXTRA_ID, alermId);
		return PendingIntent.getBroadcast(context, alermId.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
