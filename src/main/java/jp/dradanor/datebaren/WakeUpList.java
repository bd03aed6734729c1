/*
 * Collects the launch activities of up to six recent tasks, skipping this app's own package and
 * any task that fails to resolve. Kept entries fill the parallel arrays in task order and are also
 * added to registList; only registList is then sorted by label, and readers index the arrays up to
 * registCount.
 */
package jp.dradanor.datebaren;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WakeUpList 
{
	public class LauncherInfo 
	{
		public String packageName = null;
		public String applicationName = null;
		public String activityName = null;
	    public Drawable applicationIcon = null;
	}
	
	public final ArrayList<LauncherInfo> registList = new ArrayList<LauncherInfo>();
    private int Count = 0;
    public int registCount=0;

    public String[] packageName = null;
    public String[] activityName = null;
    public String[] applicationName = null;
	public  Drawable[] applicationIcon	 = null;
    
    public static final String MY_PACKAGE = "jp.dradanor.datebaren";
    
    public WakeUpList(PackageManager packageManager,Context context) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 6 tasks, including those hidden from recents.
		List<ActivityManager.RecentTaskInfo> list =activityManager.getRecentTasks(6,ActivityManager.RECENT_WITH_EXCLUDED);
		int countList=list.size();
		// Sized to the task count, so skipped tasks leave trailing nulls. Example: 6 tasks, one of
		// them this app's and one failing, give registCount 4 with slots 4 and 5 null.
		packageName=new String[countList];
		activityName=new String[countList];
		applicationName=new String[countList];
		applicationIcon=new Drawable[countList];
		for(int i=0; i<countList; i++){
			ActivityManager.RecentTaskInfo task = list.get(i);
			Intent baseIntent = task.baseIntent;
			try {
				// resolveActivityInfo returns null when nothing matches; the exception that
				// follows lands in the empty catch and the task is skipped.
				ActivityInfo actvInfo = baseIntent.resolveActivityInfo(packageManager, 0);
				LauncherInfo launcherInfo = new LauncherInfo();
				if(!actvInfo.packageName.equals(MY_PACKAGE)){
					launcherInfo.packageName = actvInfo.packageName;
					launcherInfo.activityName = actvInfo.name;
					launcherInfo.applicationName = actvInfo.loadLabel(packageManager).toString();
					launcherInfo.applicationIcon = actvInfo.loadIcon(packageManager);
					packageName[Count] = launcherInfo.packageName;
					activityName[Count] = launcherInfo.activityName;
					applicationName[Count] = launcherInfo.applicationName;
					applicationIcon[Count] = launcherInfo.applicationIcon;
					registList.add(launcherInfo);
					Count++;
				}
			} catch (Exception e) {
			}
		}
		registCount=Count;
        //sort
        Collections.sort(registList, new Comparator<LauncherInfo>() {
			@Override
			public int compare(LauncherInfo first, LauncherInfo second)
			{
				// String.compareTo is ordinal, so uppercase labels sort before lowercase ones.
				return first.applicationName.compareTo(second.applicationName);
			}
        });
}
}
