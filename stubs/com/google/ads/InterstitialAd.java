// Stand-in for the ad SDK's full-screen ad: loadAd reports onReceiveAd on the main looper after
// the call returns; show reports onPresentScreen, then onDismissScreen as if closed at once.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private AdListener _listener = null;

	public InterstitialAd(Activity a_activity, String a_strAdUnitId)
	{
	}

	public void setAdListener(AdListener a_listener)
	{
		_listener = a_listener;
	}

	public void loadAd(AdRequest a_request)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				if(_listener != null)
				{
					_listener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	public void show()
	{
		if(_listener != null)
		{
			_listener.onPresentScreen(this);
			_listener.onDismissScreen(this);
		}
	}

	public void stopLoading()
	{
		_handler.removeCallbacksAndMessages(null);
	}
}
