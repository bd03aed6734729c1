/*
 * Runs on the midnight alarm from Receiver and redraws the date notification for the next day. The
 * date comes from the stored CALENDAR plus one day, not from the clock, and the new midnight is
 * saved back before drawing, so each alarm advances the stored date by one day.
 */
package jp.dradanor.datebaren;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class StatusBarServiceNext extends Service
{
	
    public SharedPreferences sharedPreferences = null;
    public SharedPreferences.Editor sharedPreferenceEditor = null;
    
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);

    	Calendar calendar = Calendar.getInstance();
		// With no CALENDAR stored the default is the current time, so the shown date becomes
		// tomorrow's.
		long millTime=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("CALENDAR", calendar.getTimeInMillis());
		boolean alpha = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ALPHA", false);
    	calendar.setTimeInMillis(millTime);
        // Example: CALENDAR at 00:00 on the 9th gives the 10th; the clear and set below rebuild
        // 00:00 of that date in the default time zone.
        calendar.add(Calendar.DATE, 1);
    	int year = calendar.get(Calendar.YEAR);
    	int month = calendar.get(Calendar.MONTH);
    	int day = calendar.get(Calendar.DAY_OF_MONTH);
    	calendar.clear();
    	calendar.set(year, month, day);
    	long nowTimeMillis = calendar.getTimeInMillis();
    	
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sharedPreferenceEditor = sharedPreferences.edit();
        // Saved before the notification is built, so the next alarm steps from this date.
        sharedPreferenceEditor.putLong("CALENDAR", nowTimeMillis);
        sharedPreferenceEditor.commit();
        
    	int resource;
    	// calendar now holds the new midnight, so the icon and the title both show the advanced
    	// date.
    	if(alpha){
    		resource=ThemeWhiteAlpha.getIcon(calendar);
    	}else{
			resource=ThemeWhite.getIcon(calendar);
    	}
        String pkg = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("PKG", "jp.dradanor.datebaren");
        String act = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("ACT", "jp.dradanor.datebaren.Main");
        String app = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("NAM", "DateBar White");
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification notification=new Notification(resource, null, 0);
		Intent applicationInfoIntent = new Intent(Intent.ACTION_VIEW);
		applicationInfoIntent.setClassName(pkg, act);
	    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, applicationInfoIntent, 0);
		notification.setLatestEventInfo(getApplicationContext(), CalendarHelper.getFormatWeek(getApplicationContext(), calendar), app, contentIntent);
        // Same flags and id as StatusBarServiceFast, so notify replaces the existing notification
        // in place.
        if(0==PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("BAR", 0)){
			notification.flags=Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;
        }else{
			notification.flags=Notification.FLAG_NO_CLEAR;
        }
		notificationManager.notify(R.string.app_name, notification);
        
        stopSelf();
	
	}
	
    @Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

}
