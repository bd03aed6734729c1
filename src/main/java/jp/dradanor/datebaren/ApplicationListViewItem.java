package jp.dradanor.datebaren;

import android.graphics.drawable.Drawable;

/**
 * One row of the app choice list.
 */
public class ApplicationListViewItem
{
	public Drawable image = null;
	public String text = null;
}
