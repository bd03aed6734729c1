/*
 * Checks how the app that the notification opens gets chosen. Each test installs fake launcher
 * activities or recent tasks, clicks button1 in Main, picks the all or recent source, waits out
 * the progress spinner, and then checks the list rows and what is stored. chooseFrom drives the
 * two dialogs, and dialogAfter polls until a newer dialog replaces the spinner. pick checks the
 * rows and clicks one, and assertPicked reads the PKG, ACT and NAM preferences and the button1
 * label.
 */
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
import android.view.View;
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
	/**
	 * Registers a fake activity named pkg plus ".Start", with the given label and a MAIN/LAUNCHER
	 * filter, so the launcher query finds it. The returned component also lets a test use it as a
	 * recent task.
	 */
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

	/**
	 * Polls in 10 ms steps, idling the main looper each time so work posted back from the list
	 * builder can show its dialog. It stops once the latest dialog differs from the spinner or
	 * millis runs out, then returns the latest dialog, which may still be the spinner.
	 */
	private static AlertDialog dialogAfter(AlertDialog spinner, int millis) throws InterruptedException
	{
		for(int waited = 0; waited < millis && ShadowAlertDialog.getLatestAlertDialog() == spinner; waited += 10){
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the list that follows the spinner, checks its rows and picks one. */
	private static void pick(AlertDialog spinner, int which, String... names) throws InterruptedException
	{
		AlertDialog list = dialogAfter(spinner, 5000);
		Adapter adapter = shadowOf(list).getAdapter();
		// The row count must match the names given, and each row built with a null convertView
		// must show its name in this order and some icon.
		assertEquals(names.length, adapter.getCount());
		for(int i = 0; i < names.length; i++){
			View row = adapter.getView(i, null, null);
			assertEquals(names[i], ((TextView)row.findViewById(R.id.list_text)).getText().toString());
			assertNotNull(((ImageView)row.findViewById(R.id.list_image)).getDrawable());
		}
		shadowOf(list).clickOnItem(which);
	}

	private static void assertPicked(Main main, String pkg, String name)
	{
		assertEquals(pkg, Host.prefs().getString("PKG", null));
		assertEquals(pkg + ".Start", Host.prefs().getString("ACT", null));
		assertEquals(name, Host.prefs().getString("NAM", null));
		// Main shows the chosen name on button1 with one leading space.
		assertEquals(" " + name, ((TextView)main.findViewById(R.id.button1)).getText().toString());
	}

	@Test
	public void pickingFromAllAppsStoresTheAppAndTheNotificationOpensIt() throws Exception
	{
		install("org.example.zebra", "Zebra");
		install("org.example.abacus", "Abacus");
		Host.prefs().edit().putBoolean("ENABLE", true).commit();
		Main main = Robolectric.setupActivity(Main.class);
		Host.settle();

		// Abacus comes first although it was installed second, because the list is sorted by
		// label, so index 0 stores Abacus.
		pick(chooseFrom(main, 0), 0, "Abacus", "Zebra");
		Host.settle();
		assertPicked(main, "org.example.abacus", "Abacus");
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
		// No newer dialog within 1.5 s means the list never appeared after the cancel, and a
		// missing PKG key means nothing was stored.
		assertSame(spinner, dialogAfter(spinner, 1500));
		assertFalse(spinner.isShowing());
		assertFalse(Host.prefs().contains("PKG"));
	}

	@Test
	public void pickingFromRecentAppsLeavesThisAppOut() throws Exception
	{
		List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
		// The middle task is Main itself and must be left out. The list therefore shows Mail then
		// Camera in task order, and index 1 stores Camera.
		ComponentName[] components = {install("org.example.mail", "Mail"), new ComponentName(Host.app(), Main.class), install("org.example.camera", "Camera")};
		for(ComponentName component : components){
			ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
			task.baseIntent = new Intent().setComponent(component);
			tasks.add(task);
		}
		shadowOf((ActivityManager)Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
		Main main = Robolectric.setupActivity(Main.class);

		pick(chooseFrom(main, 1), 1, "Mail", "Camera");
		assertPicked(main, "org.example.camera", "Camera");
	}
}
