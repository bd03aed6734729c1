/*
 * Queries the package manager for launcher activities, drops those of WakeUpList.MY_PACKAGE, sorts
 * the rest by display name, and copies each one into four public arrays that share the same index.
 * All the work happens in the constructor, so the label and icon loads run once per instance, on
 * the caller's thread.
 */
package jp.dradanor.datebaren;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Launchable apps for the "all" choice, excluding this app, in the order of their labels. The
 * parallel arrays are filled from index 0 up to registCount.
 */
public class ApplicationList
{
    public int registCount=0;

    public String[] packageName = null;
    public String[] activityName = null;
    public String[] applicationName = null;
	public  Drawable[] applicationIcon	 = null;

    public ApplicationList(PackageManager packageManager) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
		for(ResolveInfo info : packageManager.queryIntentActivities(intent, 0)){
			if(!info.activityInfo.packageName.equals(WakeUpList.MY_PACKAGE)){
				apps.add(info);
			}
		}
		// DisplayNameComparator compares loaded labels, so sorting must come before the arrays are
		// sized and filled. An empty query leaves registCount at 0 and all four arrays at length
		// zero.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
		registCount=apps.size();
		packageName=new String[registCount];
		activityName=new String[registCount];
		applicationName=new String[registCount];
		applicationIcon=new Drawable[registCount];
		for(int i=0; i<registCount; i++){
			ResolveInfo info = apps.get(i);
			packageName[i] = info.activityInfo.packageName;
			activityName[i] = info.activityInfo.name;
			applicationName[i] = info.loadLabel(packageManager).toString();
			applicationIcon[i] = info.loadIcon(packageManager);
		}
    }
}
