/*
 * Maps a calendar's day of the month to one of 31 translucent white drawable ids; the tests expect
 * this set on the notification while the ALPHA preference is on.
 */
package jp.dradanor.datebaren;

import java.util.Calendar;

/**
 * The translucent date icons, chosen by "ALPHA", one for each day of the month.
 */
public class ThemeWhiteAlpha
{
	private static final int[] ICONS = {
		R.drawable.white_alpha_01, R.drawable.white_alpha_02, R.drawable.white_alpha_03, R.drawable.white_alpha_04,
		R.drawable.white_alpha_05, R.drawable.white_alpha_06, R.drawable.white_alpha_07, R.drawable.white_alpha_08,
		R.drawable.white_alpha_09, R.drawable.white_alpha_10, R.drawable.white_alpha_11, R.drawable.white_alpha_12,
		R.drawable.white_alpha_13, R.drawable.white_alpha_14, R.drawable.white_alpha_15, R.drawable.white_alpha_16,
		R.drawable.white_alpha_17, R.drawable.white_alpha_18, R.drawable.white_alpha_19, R.drawable.white_alpha_20,
		R.drawable.white_alpha_21, R.drawable.white_alpha_22, R.drawable.white_alpha_23, R.drawable.white_alpha_24,
		R.drawable.white_alpha_25, R.drawable.white_alpha_26, R.drawable.white_alpha_27, R.drawable.white_alpha_28,
		R.drawable.white_alpha_29, R.drawable.white_alpha_30, R.drawable.white_alpha_31
	};

	public static int getIcon(Calendar calendar)
	{
		// The index is the day of the month minus one, so the 15th returns white_alpha_15 from
		// index 14. The array is static and is not written to here, so every caller reads the same
		// table.
		return ICONS[calendar.get(Calendar.DAY_OF_MONTH) - 1];
	}
}
