// Stand-in for the ad SDK's banner view: a plain placeholder showing the word "Ad" at the
// banner's size. loadAd reports onReceiveAd on the main looper after the call returns.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad
{
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private AdListener _listener = null;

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
					_listener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	public void stopLoading()
	{
		_handler.removeCallbacksAndMessages(null);
	}

	public void destroy()
	{
		stopLoading();
		_listener = null;
	}
}
