// Stand-in for the ad SDK's banner view: a plain placeholder showing the word "Ad" at the
// banner's size. loadAd reports onReceiveAd on the main looper after the call returns.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad
{
	private final AdLoader _loader = new AdLoader();

	/**
	 * Shows a grey "Ad" placeholder and ignores the unit ID, where the ad SDK shows fetched ads.
	 */
	public AdView(Activity a_activity, AdSize a_size, String a_strAdUnitId)
	{
		super(a_activity);
		float fDensity = a_activity.getResources().getDisplayMetrics().density;
		setMinWidth((int)(a_size._nWidth * fDensity));
		setMinHeight((int)(a_size._nHeight * fDensity));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(60, 60, 60));
		setTextColor(Color.WHITE);
		setText("Ad");
	}

	public void setAdListener(AdListener a_listener)
	{
		_loader._listener = a_listener;
	}

	public void loadAd(AdRequest a_request)
	{
		_loader.load(this);
	}

	public void stopLoading()
	{
		_loader.stop();
	}

	public void destroy()
	{
		stopLoading();
		_loader._listener = null;
	}
}
