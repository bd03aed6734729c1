package jp.dradanor.datebaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppChoiceTest
{
	private static ComponentName install(String pkg, String label)
	{
		ComponentName component = new ComponentName(pkg, pkg + ".Start");
		ShadowPackageManager packageManager = shadowOf(Host.app().getPackageManager());
		packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(component, filter);
		return component;
	}

	/** Clicks button1 and the given source, and returns the spinner that shows while the list is built. */
	private static AlertDialog chooseFrom(Main main, int source)
	{
		main.findViewById(R.id.button1).performClick();
		AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_title), shadowOf(sources).getTitle().toString());
		assertEquals(main.getString(R.string.get_all), sources.getListView().getItemAtPosition(0));
		assertEquals(main.getString(R.string.get_history), sources.getListView().getItemAtPosition(1));
		shadowOf(sources).clickOnItem(source);
		AlertDialog spinner = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(spinner.isShowing());
		assertEquals(main.getString(R.string.progress_message), shadowOf(spinner).getMessage().toString());
		return spinner;
	}

	private static AlertDialog dialogAfter(AlertDialog spinner, int millis) throws InterruptedException
	{
		for(int waited = 0; waited < millis && ShadowAlertDialog.getLatestAlertDialog() == spinner; waited += 10){
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertRow(Adapter adapter, int position, String name)
	{
		android.view.View row = adapter.getView(position, null, null);
		assertEquals(name, ((TextView)row.findViewById(R.id.list_text)).getText().toString());
		assertNotNull(((ImageView)row.findViewById(R.id.list_image)).getDrawable());
	}

	@Test
	public void pickingFromAllAppsStoresTheAppAndTheNotificationOpensIt() throws Exception
	{
		install("org.example.zebra", "Zebra");
		install("org.example.abacus", "Abacus");
		Host.prefs().edit().putBoolean("ENABLE", true).commit();
		Main main = Robolectric.setupActivity(Main.class);
		Host.settle();

		AlertDialog list = dialogAfter(chooseFrom(main, 0), 5000);
		Adapter adapter = shadowOf(list).getAdapter();
		assertEquals(2, adapter.getCount());
		assertRow(adapter, 0, "Abacus");
		assertRow(adapter, 1, "Zebra");
		shadowOf(list).clickOnItem(0);
		Host.settle();
		assertEquals("org.example.abacus", Host.prefs().getString("PKG", null));
		assertEquals("org.example.abacus.Start", Host.prefs().getString("ACT", null));
		assertEquals(" Abacus", ((TextView)main.findViewById(R.id.button1)).getText().toString());
		assertEquals(new ComponentName("org.example.abacus", "org.example.abacus.Start"),
				shadowOf(Host.notification().contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void cancellingTheSpinnerStopsTheListAndStoresNothing() throws Exception
	{
		for(int i = 0; i < 50; i++){
			install("org.example.app" + i, "App " + i);
		}
		Main main = Robolectric.setupActivity(Main.class);
		AlertDialog spinner = chooseFrom(main, 0);
		spinner.cancel();
		assertSame(spinner, dialogAfter(spinner, 1500));
		assertFalse(spinner.isShowing());
		assertFalse(Host.prefs().contains("PKG"));
	}

	@Test
	public void pickingFromRecentAppsLeavesThisAppOut() throws Exception
	{
		List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
		ComponentName[] components = {install("org.example.mail", "Mail"), new ComponentName(Host.app(), Main.class), install("org.example.camera", "Camera")};
		for(ComponentName component : components){
			ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
			task.baseIntent = new Intent().setComponent(component);
			tasks.add(task);
		}
		shadowOf((ActivityManager)Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
		Main main = Robolectric.setupActivity(Main.class);

		AlertDialog list = dialogAfter(chooseFrom(main, 1), 5000);
		Adapter adapter = shadowOf(list).getAdapter();
		assertEquals(2, adapter.getCount());
		assertRow(adapter, 0, "Mail");
		assertRow(adapter, 1, "Camera");
		shadowOf(list).clickOnItem(1);
		assertEquals("org.example.camera", Host.prefs().getString("PKG", null));
		assertEquals("Camera", Host.prefs().getString("NAM", null));
		assertEquals(" Camera", ((TextView)main.findViewById(R.id.button1)).getText().toString());
	}
}
