package jp.dradanor.datebaren;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Keeps one alarm that fires just after each local midnight and starts the service that
 * draws the date icon.
 */
public class Receiver extends BroadcastReceiver
{

    public static final String ACTION_ALARM_SET="jp.dradanor.DATE_EN_W_ALARM_SET";
    public static final String ACTION_ALARM_GET="jp.dradanor.DATE_EN_W_ALARM_GET";
	@Override
	public void onReceive(Context context, Intent intent){

    	boolean cb1Enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ENABLE", false);
    	// While "ENABLE" is false every broadcast, including boot and time changes, is ignored.
    	if(cb1Enabled){
    		String onReceiveAction = intent.getAction();
            // Boot, clock and zone changes re-arm the alarm because midnight is computed from the
            // wall clock at this moment. Today's notification is then posted right away.
            if (onReceiveAction.equals(Intent.ACTION_TIMEZONE_CHANGED)
                	|| onReceiveAction.equals(Intent.ACTION_TIME_CHANGED)
                	|| onReceiveAction.equals(Intent.ACTION_BOOT_COMPLETED)
                	|| onReceiveAction.equals(ACTION_ALARM_SET)
                    ) {
            	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    			Intent intentBroadcast = new Intent(context, Receiver.class);
    			intentBroadcast.setType(String.valueOf(R.string.app_name));
    			intentBroadcast.setAction(ACTION_ALARM_GET);
    			PendingIntent pendingIntentBroadcast = PendingIntent.getBroadcast(context, 0, intentBroadcast, PendingIntent.FLAG_UPDATE_CURRENT);
    			long firstTimerInMillis = System.currentTimeMillis() + getTimeMillis();
    			// One fire, one second past the coming midnight. Each fire arms the next from the
    			// clock, since a day with a daylight saving change is 23 or 25 hours long.
    			alarmManager.set(AlarmManager.RTC_WAKEUP, (firstTimerInMillis+1000), pendingIntentBroadcast);
    			Intent intentStartService = new Intent(context, StatusBarServiceFast.class);
    			context.startService(intentStartService);
            	
            } else if (onReceiveAction.equals(ACTION_ALARM_GET)) {
    			// intent is the one armed above, so this replaces it with the next midnight's.
    			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + getTimeMillis() + 1000, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    			Intent intentStartService = new Intent(context, StatusBarServiceNext.class);
    			context.startService(intentStartService);
        	}
    	}
    }
	
    /**
     * Milliseconds from now until 00:00 of tomorrow in the default time zone. At 22:30 this
     * returns 5400000 (1.5 hours).
     */
    private long getTimeMillis(){
    	Calendar calendar = Calendar.getInstance();
    	long nowTimeMillis = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 1);
    	int year = calendar.get(Calendar.YEAR);
    	int month = calendar.get(Calendar.MONTH);
    	int day = calendar.get(Calendar.DAY_OF_MONTH);
    	// clear() zeroes the time fields, so set(year, month, day) lands on 00:00:00.000.
    	calendar.clear();
    	calendar.set(year, month, day);
    	long nextTimeMillis = calendar.getTimeInMillis();
    	return nextTimeMillis - nowTimeMillis;
    }

}
