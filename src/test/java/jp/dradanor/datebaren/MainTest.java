/*
 * Checks Main's screen: checkbox and button1 state restored from preferences, the full activity
 * lifecycle with the banner in the layout, and what button2 and button3 open.
 */
package jp.dradanor.datebaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	@Test
	public void opensWithTheStoredSettingsAndRunsTheBannerThroughItsLife()
	{
		Host.prefs().edit().putBoolean("ALPHA", true).putString("NAM", "Clock").commit();
		// setup runs create through resume with a laid-out view, so button3 has a measured height.
		// The later chain walks the activity through pause, stop, restart and finally destroy, and
		// the test passes only if none of these calls throws.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		assertEquals(false, ((CheckBox)main.findViewById(R.id.checkbox1)).isChecked());
		assertEquals(true, ((CheckBox)main.findViewById(R.id.checkbox2)).isChecked());
		// button1 shows the stored NAM after one leading space. With no NAM, the next test expects
		// the choose_app string to stay.
		assertEquals(" Clock", ((TextView)main.findViewById(R.id.button1)).getText().toString());
		assertTrue("the banner leaves room for the settings", main.findViewById(R.id.button3).getHeight() > 0);
		controller.pause().stop().restart().start().resume().pause().stop().destroy();
	}

	@Test
	public void button1KeepsItsLabelWhileNoAppIsStored()
	{
		Main main = Robolectric.setupActivity(Main.class);
		assertEquals(main.getString(R.string.choose_app), ((TextView)main.findViewById(R.id.button1)).getText().toString());
	}

	@Test
	public void button2OpensTheOtherEditionsStorePage()
	{
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.button2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// button2 must start an ACTION_VIEW intent to a store search for another package name, not
		// this app's own.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pname:jp.dradanor.datebarenb", intent.getDataString());
	}

	@Test
	public void button3ShowsTheAboutDialog()
	{
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.button3).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.app_info), shadowOf(dialog).getTitle().toString());
		// The about dialog's custom view is a LinearLayout whose first child holds info_text.
		TextView info = (TextView)((LinearLayout)shadowOf(dialog).getView()).getChildAt(0);
		assertEquals(main.getString(R.string.info_text), info.getText().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
