/*
 * Static helpers that give tests the Robolectric application, its default SharedPreferences, the
 * notification posted under R.string.app_name and the shadow alarm manager. settle stands in for
 * the system between the app's components.
 */
package jp.dradanor.datebaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** What Android does between the app's parts under Robolectric: delivering broadcasts and starting services. */
final class Host
{
	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Delivers pending broadcasts, then runs each service that was started, as Android would. */
	@SuppressWarnings("unchecked")
	static void settle() throws Exception
	{
		// Idling the main looper first delivers queued broadcasts, whose receivers may start
		// services. The loop then builds each started service and runs one create, start command
		// and destroy, until none remain, so a service that starts another is also run.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while((intent = shadowOf(app()).getNextStartedService()) != null){
			Class<? extends Service> cls = (Class<? extends Service>)Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1).destroy();
		}
	}

	static Notification notification()
	{
		return shadowOf((NotificationManager)app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.app_name);
	}

	static ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager)app().getSystemService(Context.ALARM_SERVICE));
	}
}
