// Stand-in for the analytics SDK's logger: writes to the device log under its own tag.
package com.google.analytics.tracking.android;

public class Log
{
	private static final String TAG = "GAV2";

	public static void d(String a_strMessage)
	{
		android.util.Log.d(TAG, a_strMessage);
	}

	public static void i(String a_strMessage)
	{
		android.util.Log.i(TAG, a_strMessage);
	}

	public static void e(String a_strMessage)
	{
		android.util.Log.e(TAG, a_strMessage);
	}
}
