/*
 * Checks the date notification and its midnight alarm. Each test seeds preferences, starts Main or
 * sends a broadcast, and lets Host.settle deliver broadcasts and run started services. It then
 * checks the posted notification, the scheduled alarm and the stored CALENDAR day. assertPosted
 * checks the icon, title and flags, and that CALENDAR holds that day's midnight. A BAR of 0, or
 * none set, expects FLAG_ONGOING_EVENT on top of FLAG_NO_CLEAR, while BAR 1 expects only
 * FLAG_NO_CLEAR.
 */
package jp.dradanor.datebaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DateBarTest
{
	private static Calendar midnight(Calendar day)
	{
		// A GregorianCalendar built from year, month and day alone has its time at zero in the
		// default time zone, which the daylight saving test replaces.
		return new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	private static void assertPosted(Calendar day, int icon, int flags)
	{
		Notification notification = Host.notification();
		assertEquals(icon, notification.icon);
		// The title is compared against a fixed US pattern, so this expects the context's locale
		// to format yMMMdEEE the same way.
		assertEquals(new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US).format(day.getTime()),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(flags, notification.flags);
		assertEquals(midnight(day).getTimeInMillis(), Host.prefs().getLong("CALENDAR", 0));
	}

	private static Main enabledMain() throws Exception
	{
		Host.prefs().edit().putBoolean("ENABLE", true).commit();
		Main main = Robolectric.setupActivity(Main.class);
		Host.settle();
		return main;
	}

	@Test
	public void switchingOnAsksTheStyleThenArmsMidnightAndPostsToday() throws Exception
	{
		Host.prefs().edit().putInt("BAR", 1).commit();
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.checkbox1).performClick();
		assertTrue(Host.prefs().getBoolean("ENABLE", false));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.bar_select), shadowOf(dialog).getTitle().toString());
		assertEquals(main.getString(R.string.bar_ongoing), dialog.getListView().getItemAtPosition(0));
		// The stored BAR of 1 shows as the checked choice, and clicking item 0 then saves 0.
		assertEquals(1, dialog.getListView().getCheckedItemPosition());

		shadowOf(dialog).clickOnItem(0);
		Host.settle();
		assertFalse(dialog.isShowing());
		assertEquals(0, Host.prefs().getInt("BAR", 1));
		ShadowAlarmManager.ScheduledAlarm alarm = Host.alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(0, alarm.interval);
		Calendar today = Calendar.getInstance();
		Calendar next = midnight(today);
		// next is tomorrow's midnight. The alarm should be a one-shot, since its interval is 0,
		// and fire one second after next, within 100 ms.
		next.add(Calendar.DATE, 1);
		// Receiver reads the clock twice, so the trigger may be a tick early.
		assertEquals(next.getTimeInMillis() + 1000, alarm.triggerAtTime, 100);
		assertPosted(today, ThemeWhite.getIcon(today), Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT);
		Notification notification = Host.notification();
		assertEquals("DateBar White", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(new ComponentName(main, Main.class), shadowOf(notification.contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void cancellingTheStyleDialogSendsNothing() throws Exception
	{
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.checkbox1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Host.settle();
		// Cancelling must arm no alarm and post nothing, even though ENABLE was already set by the
		// click.
		assertNull(Host.alarms().peekNextScheduledAlarm());
		assertNull(Host.notification());
	}

	@Test
	public void switchingOffClearsTheNotificationAndTheMidnightAlarm() throws Exception
	{
		Main main = enabledMain();
		assertTrue(Host.notification() != null);
		// Enabling yields exactly one alarm, so an empty list after unchecking shows it was
		// cancelled rather than replaced.
		assertEquals(1, Host.alarms().getScheduledAlarms().size());
		main.findViewById(R.id.checkbox1).performClick();
		assertFalse(Host.prefs().getBoolean("ENABLE", true));
		assertNull(Host.notification());
		assertTrue(Host.alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void theIconStyleSwitchesWhileTheDateIsOn() throws Exception
	{
		Main main = enabledMain();
		Calendar today = Calendar.getInstance();
		// Each checkbox2 click flips ALPHA, and the icon must change right away while the date is
		// on.
		main.findViewById(R.id.checkbox2).performClick();
		Host.settle();
		assertTrue(Host.prefs().getBoolean("ALPHA", false));
		assertEquals(ThemeWhiteAlpha.getIcon(today), Host.notification().icon);
		main.findViewById(R.id.checkbox2).performClick();
		Host.settle();
		assertEquals(ThemeWhite.getIcon(today), Host.notification().icon);
	}

	@Test
	public void midnightShowsTheDayAfterTheStoredOne() throws Exception
	{
		Host.prefs().edit().putInt("BAR", 1).commit();
		enabledMain();
		Calendar newYearsEve = new GregorianCalendar(2026, Calendar.DECEMBER, 31);
		// The fired alarm should post the day after the stored CALENDAR, not the day the clock
		// shows. A stored last day of December gives the first of January of the next year, icon
		// white_01, and with BAR 1 only FLAG_NO_CLEAR.
		Host.prefs().edit().putLong("CALENDAR", newYearsEve.getTimeInMillis()).commit();
		ShadowAlarmManager alarms = Host.alarms();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Host.settle();
		Calendar newYear = new GregorianCalendar(2027, Calendar.JANUARY, 1);
		assertPosted(newYear, R.drawable.white_01, Notification.FLAG_NO_CLEAR);
	}

	@Test
	public void aMidnightFireOnADaylightSavingDayArmsTheNextMidnight() throws Exception
	{
		// A zone whose clock reads 00:00 now, on a day D that summer time leaves at 02:00, so D has 25 hours.
		long now = System.currentTimeMillis();
		// Milliseconds until the next UTC midnight, floored to the minute, minus one hour, then
		// folded into the range from minus 12 h up to 12 h. At 10:30 UTC this gives 13:30 minus
		// 1:00, which is 12:30; adding 12 h and taking it modulo 24 h gives 0:30, and subtracting
		// 12 h gives an offset of minus 11:30. A zone at offset plus one hour, minus 10:30 here,
		// then reads 00:00.
		int offset = (int)((86400000L - now % 86400000 / 60000 * 60000 - 3600000 + 43200000) % 86400000) - 43200000;
		// This fixed zone carries the summer offset, so day holds today's date as the daylight
		// saving zone sees it before its 02:00 change.
		Calendar day = new GregorianCalendar(new SimpleTimeZone(offset + 3600000, "D"));
		day.setTimeInMillis(now);
		Calendar start = (Calendar)day.clone();
		start.add(Calendar.DATE, 2);
		TimeZone zone = TimeZone.getDefault();
		// Summer time starts two days after D, runs around the year, and ends on D at 02:00 wall
		// time. The default zone is therefore on summer time now, and D is the day the clock falls
		// back.
		TimeZone.setDefault(new SimpleTimeZone(offset, "D", start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 7200000,
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 7200000));
		try{
			enabledMain();
			ShadowAlarmManager alarms = Host.alarms();
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			Host.settle();
			// The next midnight comes 25 hours after D starts, plus the one second lead, within
			// 100 ms.
			assertEquals(midnight(day).getTimeInMillis() + 25 * 3600000 + 1000, alarms.peekNextScheduledAlarm().triggerAtTime, 100);
		}finally{
			// Restoring the zone in finally keeps a failed assertion from leaking this zone into
			// later tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void bootAndClockChangesRearmAndPostTodayOnlyWhileEnabled() throws Exception
	{
		// With ENABLE unset, a boot broadcast must arm nothing and post nothing.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.settle();
		assertNull(Host.alarms().peekNextScheduledAlarm());
		assertNull(Host.notification());

		Host.prefs().edit().putBoolean("ENABLE", true).commit();
		for(String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}){
			// getNextScheduledAlarm removes the previous alarm and CALENDAR is cleared. Each
			// broadcast must then arm exactly one alarm and store today again.
			Host.alarms().getNextScheduledAlarm();
			Host.prefs().edit().remove("CALENDAR").commit();
			Host.app().sendBroadcast(new Intent(action));
			Host.settle();
			assertEquals(action, 1, Host.alarms().getScheduledAlarms().size());
			Calendar today = Calendar.getInstance();
			assertPosted(today, ThemeWhite.getIcon(today), Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT);
		}
	}
}
