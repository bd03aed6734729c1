/*
 * Stand-in for the ad network's banner view. The ad service is not rebuilt here: this plain View
 * takes the ids and the URL that Main gives it and shows no ad, with no network.
 */
package jp.co.nobot.libAdMaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class libAdMaker extends View
{
	public String siteId;
	public String zoneId;

	public libAdMaker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setUrl(String url)
	{
	}

	public void start()
	{
	}

	public void stop()
	{
	}

	public void destroy()
	{
	}
}
