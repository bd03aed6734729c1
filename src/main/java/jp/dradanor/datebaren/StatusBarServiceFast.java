/*
 * Posts today's date notification once and stops: the icon is picked from the calendar by theme,
 * the title is the formatted date, the text and tap target come from the chosen app, and BAR
 * decides whether it is ongoing. It then stores today's local midnight as CALENDAR, which
 * StatusBarServiceNext steps forward by one day at each midnight alarm.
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

public class StatusBarServiceFast extends Service
{
    
    public SharedPreferences sharedPreferences = null;
    public SharedPreferences.Editor sharedPreferenceEditor = null;
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		
		boolean alpha = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ALPHA", false);
    	Calendar calendar = Calendar.getInstance();
    	
    	int resource;
    	if(alpha){
    		resource=ThemeWhiteAlpha.getIcon(calendar);
    	}else{
			resource=ThemeWhite.getIcon(calendar);
    	}
    	
        // These defaults point the tap back to this app's own Main when no app has been chosen.
        String pkg = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("PKG", "jp.dradanor.datebaren");
        String act = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("ACT", "jp.dradanor.datebaren.Main");
        String app = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("NAM", "DateBar White");
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification notification=new Notification(resource, null, 0);
		Intent applicationInfoIntent = new Intent(Intent.ACTION_VIEW);
		applicationInfoIntent.setClassName(pkg, act);
	    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, applicationInfoIntent, 0);
		notification.setLatestEventInfo(getApplicationContext(), CalendarHelper.getFormatWeek(getApplicationContext(), calendar), app, contentIntent);
        // BAR 0 adds FLAG_ONGOING_EVENT; any other value leaves only FLAG_NO_CLEAR.
        if(0==PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("BAR", 0)){
			notification.flags=Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;
        }else{
			notification.flags=Notification.FLAG_NO_CLEAR;
        }
		// The id R.string.app_name is the one Main.endBar cancels and StatusBarServiceNext
		// replaces.
		notificationManager.notify(R.string.app_name, notification);

    	int year = calendar.get(Calendar.YEAR);
    	int month = calendar.get(Calendar.MONTH);
    	int day = calendar.get(Calendar.DAY_OF_MONTH);
    	// clear zeroes the time fields, so 15:42 on the 9th becomes 00:00 on the 9th in the
    	// default time zone.
    	calendar.clear();
    	calendar.set(year, month, day);
    	long nowTimeMillis = calendar.getTimeInMillis();
        
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sharedPreferenceEditor = sharedPreferences.edit();
        sharedPreferenceEditor.putLong("CALENDAR", nowTimeMillis);
        sharedPreferenceEditor.commit();
        
        stopSelf();
	}
	
    @Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

}
