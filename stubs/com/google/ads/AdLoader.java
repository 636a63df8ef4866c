// Part of the ad SDK stand-in: the loading both kinds of ad share. load reports onReceiveAd on the
// main looper after the call returns; stop drops a report not yet given.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

class AdLoader
{
	private final Handler _handler = new Handler(Looper.getMainLooper());
	AdListener _listener = null;

	void load(final Ad a_ad)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				if(_listener != null)
				{
					_listener.onReceiveAd(a_ad);
				}
			}
		});
	}

	void stop()
	{
		_handler.removeCallbacksAndMessages(null);
	}
}
