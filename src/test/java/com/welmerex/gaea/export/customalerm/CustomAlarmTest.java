/*
 * Tests CustomAlermNotify, which stores alarms given as JSON, schedules them with AlarmManager and
 * posts notifications when they fire, along with CustomAlerm's next-time rules. add goes through
 * addAlarm and returns the new id. fire takes the scheduled alarm and broadcasts its saved intent
 * to the receiver. setUp clears the singleton so each test starts with a fresh instance.
 */
package com.welmerex.gaea.export.customalerm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class CustomAlarmTest {
	private Application ctx;
	private AlarmManager am;
	private NotificationManager nm;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The instance is static and would otherwise carry alarms over from an earlier test in the
		// same run.
		CustomAlermNotify.mInstance = null;
	}

	private String add(String json) throws Exception {
		// addAlarm returns a JSON string holding a code, 0 on success, and the new id.
		JSONObject r = new JSONObject(CustomAlermNotify.getInstance(ctx).addAlarm(json, ctx));
		assertEquals(0, r.getInt("code"));
		return r.getString("id");
	}

	/** Sends the broadcast the scheduled alarm holds to the manifest receiver. */
	private void fire(long expectedAt) {
		// getNextScheduledAlarm removes the alarm from the shadow's list. A later empty-list check
		// therefore means nothing was scheduled again.
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(expectedAt, alarm.getTriggerAtMs());
		// The pending intent's saved intent is broadcast, and idling delivers it to the receiver.
		ctx.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onceAlarmFiresNotificationAndIsRemoved() throws Exception {
		long at = System.currentTimeMillis() + 60000;
		String id = add("{\"time\":" + at + ",\"title\":\"Standup\",\"message\":\"Room 4\",\"vibrate\":1}");
		fire(at);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Standup", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Room 4", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertTrue(nm.getNotificationChannel(n.getChannelId()).shouldVibrate());
		assertEquals(AppUtil.getResourceId(ctx, "R.drawable.exmobi_xpush_logo"), n.getSmallIcon().getResId());
		assertEquals("", CustomAlermNotify.getInstance(ctx).getAlarm(id, ctx));
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void dailyAlarmIsRescheduledAndRemovalCancelsItsNotification() throws Exception {
		// Scheduled in the past, a daily alarm still fires at its stored time. Then both its next
		// trigger and its stored time move one calendar day on.
		long at = System.currentTimeMillis() - 1000;
		String id = add("{\"time\":" + at + ",\"circle\":\"daily\"}");
		fire(at);
		assertEquals(1, shadowOf(nm).size());
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(at);
		// Adding a Calendar day rather than 86400000 ms keeps the same wall-clock time across a
		// daylight-saving change.
		next.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(next.getTimeInMillis(), shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(next.getTimeInMillis(),
				new JSONObject(CustomAlermNotify.getInstance(ctx).getAlarm(id, ctx)).getLong("time"));

		// Removing the alarm also cancels its posted notification, and a second removal of the
		// same id returns false.
		assertTrue(CustomAlermNotify.getInstance(ctx).removeAlarm(id, ctx));
		assertEquals(0, shadowOf(nm).size());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertFalse(CustomAlermNotify.getInstance(ctx).removeAlarm(id, ctx));
	}

	@Test
	public void addAlarmFillsDefaultsAndRejectsBadInput() throws Exception {
		// Given only a time, the alarm gets title "Gaea", an empty message, circle "once" and
		// vibrate 0. Empty or non-JSON input gives code -1 and an empty id.
		String id = add("{\"time\":1700000000000}");
		JSONObject a = new JSONObject(CustomAlermNotify.getInstance(ctx).getAlarm(id, ctx));
		assertEquals("Gaea", a.getString("title"));
		assertEquals("", a.getString("message"));
		assertEquals("once", a.getString("circle"));
		assertEquals(0, a.getInt("vibrate"));
		assertEquals("{\"code\":-1,\"id\":\"\"}", CustomAlermNotify.getInstance(ctx).addAlarm("", ctx));
		assertEquals("{\"code\":-1,\"id\":\"\"}", CustomAlermNotify.getInstance(ctx).addAlarm("oops", ctx));
	}

	@Test
	public void getAllAndRemoveAll() throws Exception {
		add("{\"time\":1700000000000,\"title\":\"a\"}");
		Thread.sleep(2);
		add("{\"time\":1700000001000,\"title\":\"b\"}");
		HtmlPage page = new HtmlPage();
		page.jscript = new JScript(page);
		Scriptable scope = page.jscript.getScope();
		// Given a page, getAlerms returns a value the page script can map as an array of JSON
		// strings. Given null, it is read through size().
		scope.put("alarms", scope, CustomAlermNotify.getInstance(ctx).getAlerms(ctx, page));
		assertEquals("a,b", page.jscript.run("alarms.map(function(s){ return JSON.parse(s).title; }).join()"));
		assertTrue(CustomAlermNotify.getInstance(ctx).removeAlarms(ctx));
		assertEquals(0, CustomAlermNotify.getInstance(ctx).getAlerms(ctx, null).size());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void nextTimePerCircle() {
		Calendar base = Calendar.getInstance();
		base.set(2021, Calendar.MARCH, 15, 9, 30, 0); // a Monday, long past
		int[] fields = {0, Calendar.DAY_OF_WEEK, Calendar.DAY_OF_MONTH, Calendar.DAY_OF_YEAR};
		String[] circles = {"daily", "weekly", "monthly", "yearly"};
		// Upper bounds on one period, with an hour of slack added below: a month of up to 31 days,
		// a year of up to 366.
		long[] periods = {86400000L, 7 * 86400000L, 31 * 86400000L, 366 * 86400000L};
		long now = System.currentTimeMillis();
		for (int i = 0; i < circles.length; i++) {
			CustomAlerm a = alerm(circles[i], base.getTimeInMillis());
			// A repeating circle returns 1 and moves time to the first occurrence after now,
			// keeping 9:30.
			assertEquals(1, a.getNextAlerm());
			assertTrue(circles[i], a.time > now && a.time <= now + periods[i] + 3600000L);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(a.time);
			assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
			assertEquals(30, c.get(Calendar.MINUTE));
			// Weekly keeps the day of the week and monthly the day of the month; index 0, daily,
			// has no field to keep.
			if (i == 1 || i == 2) {
				assertEquals(circles[i], base.get(fields[i]), c.get(fields[i]));
			}
			if (i == 3) {
				assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
				assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
			}
		}
		CustomAlerm once = alerm("once", base.getTimeInMillis());
		// "once" maps to mode 6 and gives no next time.
		assertEquals(6, once.getMode());
		assertEquals(0, once.getNextAlerm());
	}

	@Test
	public void workdayAlarmsSkipWeekends() {
		Calendar c = Calendar.getInstance();
		// Trace: 8 June 2024 is a Saturday and 9 June a Sunday, both rejected; 10 June, a Monday,
		// is accepted.
		c.set(2024, Calendar.JUNE, 8, 12, 0); // Saturday
		assertFalse(CustomAlermNotification.workdayNotification(c.getTime()));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertFalse(CustomAlermNotification.workdayNotification(c.getTime()));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertTrue(CustomAlermNotification.workdayNotification(c.getTime()));
		// A workday alarm's next time passes over Saturday and Sunday to Monday.
		c.setTimeInMillis(System.currentTimeMillis());
		// Moving a week ahead before picking Saturday keeps that Saturday in the future, whatever
		// today is.
		c.add(Calendar.DAY_OF_MONTH, 7);
		c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		CustomAlerm workday = alerm("workday", c.getTimeInMillis());
		assertEquals(1, workday.getNextAlerm());
		c.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(c.getTimeInMillis(), workday.time);
		assertEquals(Calendar.MONDAY, workday.day_of_week);
	}

	/**
	 * Sets only circle and time; every other field keeps its default.
	 */
	private static CustomAlerm alerm(String circle, long time) {
		CustomAlerm a = new CustomAlerm();
		a.circle = circle;
		a.time = time;
		return a;
	}
}
