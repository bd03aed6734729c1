/*
 * Maps a calendar's day of the month to one of 31 white drawable ids.
 */
package jp.dradanor.datebaren;

import java.util.Calendar;

/**
 * The white date icons, one for each day of the month.
 */
public class ThemeWhite
{
	private static final int[] ICONS = {
		R.drawable.white_01, R.drawable.white_02, R.drawable.white_03, R.drawable.white_04,
		R.drawable.white_05, R.drawable.white_06, R.drawable.white_07, R.drawable.white_08,
		R.drawable.white_09, R.drawable.white_10, R.drawable.white_11, R.drawable.white_12,
		R.drawable.white_13, R.drawable.white_14, R.drawable.white_15, R.drawable.white_16,
		R.drawable.white_17, R.drawable.white_18, R.drawable.white_19, R.drawable.white_20,
		R.drawable.white_21, R.drawable.white_22, R.drawable.white_23, R.drawable.white_24,
		R.drawable.white_25, R.drawable.white_26, R.drawable.white_27, R.drawable.white_28,
		R.drawable.white_29, R.drawable.white_30, R.drawable.white_31
	};

	public static int getIcon(Calendar calendar)
	{
		// DAY_OF_MONTH starts at 1, so subtracting one gives the array index. The 1st picks
		// white_01 at index 0, and the 31st picks white_31 at index 30.
		return ICONS[calendar.get(Calendar.DAY_OF_MONTH) - 1];
	}
}
