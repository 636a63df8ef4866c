// Stand-in for the ad SDK's full-screen ad: loadAd reports onReceiveAd on the main looper after
// the call returns; show reports onPresentScreen, then onDismissScreen as if closed at once.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad
{
	private final AdLoader _loader = new AdLoader();

	public InterstitialAd(Activity a_activity, String a_strAdUnitId)
	{
	}

	public void setAdListener(AdListener a_listener)
	{
		_loader._listener = a_listener;
	}

	public void loadAd(AdRequest a_request)
	{
		_loader.load(this);
	}

	/**
	 * Displays nothing and reports an instant dismiss, unlike the SDK's full-screen ad.
	 */
	public void show()
	{
		if(_loader._listener != null)
		{
			_loader._listener.onPresentScreen(this);
			_loader._listener.onDismissScreen(this);
		}
	}

	public void stopLoading()
	{
		_loader.stop();
	}
}
