/*
 * Posts the notification for a fired custom alarm, then either deletes the alarm or schedules its
 * next run. notification uses workdayNotification to skip workday alarms on Saturday and Sunday.
 * It builds a notification whose tap sends a broadcast with a package-specific action, and on
 * Android 8 and later passes it through withChannel before posting. The static counter mId
 * supplies both the notification id and the PendingIntent request code for each post.
 */
package com.welmerex.gaea.export.customalerm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.welmerex.gaea.client.util.AppUtil;

import java.util.Calendar;
import java.util.Date;

public class CustomAlermNotification {
	
	/**
	 * Incremented before each post, so the first notification uses id 1000; the counter is shared
	 * by every call.
	 */
	public static int mId = 999;
	
	/**
	 * Starts from the bundled push logo drawable and switches to the application's own icon when
	 * the package manager reports a positive icon id; a failed lookup keeps the drawable.
	 */
	private static int getLogo(Context context) {
		int id = AppUtil
				.getResourceId(context,
						"R.drawable.exmobi_xpush_logo");
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							0);
			if (ai != null && ai.icon > 0) {
				id = ai.icon;
			} 
		} catch (Exception e) {
			e.printStackTrace();

		}

		return id;
	}
	
	public static void notification(Context context, CustomAlerm alerm) {
		
		//如果是工作日提醒，判断当天如果是周六、周日则不执行通知
		if(alerm != null && alerm.dateMode == 2){
			if(!workdayNotification(new Date())){
				return;
				
			}
			
		}
		mId ++;
		if (alerm != null) {
			NotificationManager mNM = (NotificationManager)context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			final Notification notification;
			int res = CustomAlermNotification.getLogo(context);
			CharSequence tickerText = alerm.title;
			long when = System.currentTimeMillis();
			notification = new Notification(res, tickerText, when);
			String action = context.getApplicationInfo().packageName
					+ ".com.welmerex.customalarm.notify";

			Intent intent = new Intent(action);
			
			// Using mId as the request code gives each post its own PendingIntent;
			// FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
			PendingIntent i = PendingIntent.getBroadcast(context, mId,
					intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = i;
			notification.ledOnMS = 5000;
			notification.ledARGB = 0x01;
			// Only vibrate == 1 adds vibration; 0 and any other value give sound alone, matching
			// the channel that withChannel picks from the same test.
			switch (alerm.vibrate) {
			case 0:
				notification.defaults = Notification.DEFAULT_SOUND;
				break;
			case 1:
				notification.defaults = Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE;
				break;
			default:
				notification.defaults = Notification.DEFAULT_SOUND;
				break;
			}
			notification.setLatestEventInfo(context,
					alerm.title, alerm.message, i);

			mNM.notify(mId, withChannel(context, mNM, notification, alerm.vibrate == 1));
		}
		// A workday alarm skipped on a weekend has already returned above, so that call neither
		// removes nor reschedules it. Mode 6 deletes the alarm through the receiver; otherwise a
		// getNextAlerm() of 1 schedules the next occurrence.
		if (alerm != null && alerm.getMode() == 6) {
			CustomAlarmReceiver.removeAlerm(context, alerm.alermId);
		} else if (alerm != null && alerm.getNextAlerm() == 1) {
			CustomAlarmReceiver.addNextAlerm(context, alerm);
		}
		
	}
	
	
	/**
	 * Android 8 and later show no notification that lacks a channel, and there vibration is the
	 * channel's: the notification gets the alarm channel with or without vibration.
	 */
	private static Notification withChannel(Context context, NotificationManager nm,
			Notification notification, boolean vibrate) {
		if (Build.VERSION.SDK_INT < 26) {
			return notification;
		}
		// There is one channel per vibration setting, and each channel's name is the string
		// resource whose name matches the channel id.
		String channelId = vibrate ? "exmobi_customalarm_vibrate" : "exmobi_customalarm";
		NotificationChannel channel = new NotificationChannel(channelId, context.getString(
				AppUtil.getResourceId(context, "R.string." + channelId)),
				NotificationManager.IMPORTANCE_DEFAULT);
		channel.enableVibration(vibrate);
		nm.createNotificationChannel(channel);
		// recoverBuilder rebuilds a Builder from the already filled notification, so its content,
		// flags and defaults are kept while the channel id is added.
		return Notification.Builder.recoverBuilder(context, notification).setChannelId(channelId)
				.build();
	}

	/**
	 * 判断当天是否需要通知，周一到周五通知
	 */
	public static boolean workdayNotification(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar numbers Sunday 1 through Saturday 7, so after subtracting one, Monday to Friday
		// are 1 to 5; a Saturday gives 7 - 1 = 6, which fails the test and returns false.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek > 0 && dayOfWeek <= 5) {
			return true;
		} else {
			return false;
		}
	}
	
}
