// Stand-in for the analytics SDK's tracker: activity starts and stops and events go to the
// device log.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker
{
	private static EasyTracker instance = null;

	public static EasyTracker getInstance()
	{
		if(instance == null)
		{
			instance = new EasyTracker();
		}

		return instance;
	}

	public static EasyTracker getTracker()
	{
		return getInstance();
	}

	private EasyTracker()
	{
	}

	public void activityStart(Activity a_activity)
	{
		Log.i("activityStart " + a_activity.getClass().getSimpleName());
	}

	public void activityStop(Activity a_activity)
	{
		Log.i("activityStop " + a_activity.getClass().getSimpleName());
	}

	/**
	 * Only writes the event to the device log, where the real tracker sends it to Google
	 * Analytics.
	 */
	public void sendEvent(String a_strCategory, String a_strAction, String a_strLabel, Long a_lValue)
	{
		Log.i("sendEvent " + a_strCategory + "/" + a_strAction + "/" + a_strLabel + "/" + a_lValue);
	}
}
