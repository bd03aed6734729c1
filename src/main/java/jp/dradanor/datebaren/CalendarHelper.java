package jp.dradanor.datebaren;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The notification's title: the given date with its day of the week, in the context's locale.
 */
public class CalendarHelper
{
	public static String getFormatWeek(Context context, Calendar calendar)
	{
		Locale locale = context.getResources().getConfiguration().locale;
		SimpleDateFormat format = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "yMMMdEEE"), locale);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}
}
