/*
 * Shows AdMob banners inside a caller-supplied layout and full-screen interstitials from one
 * lazily created shared instance that listens to both kinds of ad. startDisplayBanner clears
 * earlier state, stores the refresh delay and builds a hidden AdView. onReceiveAd reveals the
 * parent, and when a banner reports again after its first ad, with a positive delay, it is torn
 * down and rebuilt by a Timer after that delay. An interstitial is loaded by showInterstitial and
 * shown from onReceiveAd, which hides the banner first; dismissing it rebuilds the banner.
 */
package com.oblefen.admanager;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class ADManager implements AdListener {
	private static ADManager instance = null;
	
	// Ad 표시여부를 담은 플래그 변수
	private boolean _bIsDisplayBanner=false;
	private boolean _bIsDisplayInterstitial=false;
	/**
	 * Set when an interstitial is dismissed or fails to load, and the next showInterstitial call
	 * only clears it. For example, calling showInterstitial on three screens loads an ad, then
	 * skips, then loads again.
	 */
	private boolean _bJustintersitialDismissed = false;
	
	private Activity _activity=null;
	private AdView _adView=null;
	private ViewGroup _bannerParent = null;
	/**
	 * False until the current AdView reports its first ad, and hideBanner resets it; a report that
	 * arrives while it is already true starts the delayed rebuild.
	 */
	private boolean _bIsVisibleBanner = false;
	private Timer _timer = null;
	/**
	 * Milliseconds before a received banner is rebuilt. It is -1 after stopDisplayBanner, and
	 * startDisplayBanner turns a zero or negative value into 20000.
	 */
	private long _lDelay ;
	private InterstitialAd _interstitial = null;
	
	static final String PUBLISH_ID = "YOUR_ADMOB_PUBLISHER_ID"; // 구글패키지 보고 입력할것

	public static ADManager getInstance()
	{
		if(instance == null)
		{
			instance = new ADManager();
		}
		
		return instance;
	}

	private ADManager()
	{
	}
	
	public void hideBanner()
	{
		if( _adView != null )
		{
			_bannerParent.removeView(_adView);
			_adView.stopLoading();
			_adView.destroy();
			_adView = null;
		}
		
		_bIsVisibleBanner = false;
		if(_bannerParent != null)
		{
			_bannerParent.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showInterstitial(Activity a_pActivity )
	{
		if( _bJustintersitialDismissed == true )
		{
			_bJustintersitialDismissed = false;
		}
		else
		{
			_activity = a_pActivity;
			_interstitial = new InterstitialAd(a_pActivity, PUBLISH_ID);
			_interstitial.loadAd(new AdRequest());
			_interstitial.setAdListener(this);
			_bIsDisplayInterstitial = true;
		}
	}
	
	public void stopDisplayBanner() 
	{
		if( _timer != null)
		{
			_timer.cancel();
			_timer.purge();
			_timer = null;
		}
		
		_activity = null;
		
		if(_bannerParent != null)
		{
			_bannerParent.setVisibility(View.INVISIBLE);
			if(_adView != null)
			{
				
			}
			_bannerParent.removeView(_adView);
			_bannerParent = null;
		}
		
		if(_adView != null)
		{
		_adView.stopLoading();
		_adView.destroy();
		_adView = null;
		}
		
		_lDelay = -1;
		_bIsVisibleBanner = false;
	}
	
	public void startDisplayBanner(Activity a_pActivity, LinearLayout a_pParent, long a_lDelay )
	{
		stopDisplayBanner();
		_lDelay = a_lDelay;
		if(a_lDelay <= 0)
		{
			_lDelay = 20000;
		}
		showBanner(a_pActivity, a_pParent);
	}
	

	/**
	 * Rebuilds the banner from the stored activity and parent, and does nothing once
	 * stopDisplayBanner has cleared them, so a late dismissal cannot re-add an ad.
	 */
	private void showBanner()
	{
        if( _bannerParent != null &&  _activity != null )
        {
        	if( _adView != null )
    		{
        		_adView.stopLoading();
        		_adView.destroy();
        		_adView = null;	
    		}
    		
    		_adView  = new AdView( _activity, AdSize.BANNER, PUBLISH_ID);
    		_adView.loadAd(new AdRequest());
    		_adView.setAdListener(this);
    		_bannerParent.addView(_adView );
    		_bannerParent.setVisibility(View.VISIBLE);
        }
	}
	
	public void showBanner(Activity a_pActivity, LinearLayout a_pParent )
	{
		hideBanner();
		
		_bannerParent = a_pParent;
		_activity = a_pActivity;
		// The slot stays hidden while the first ad loads; onReceiveAd makes it visible.
		a_pParent.setVisibility(View.INVISIBLE);
		
		_adView  = new AdView( a_pActivity, AdSize.BANNER, PUBLISH_ID);
		a_pParent.addView(_adView );
		_adView.setAdListener(this);
		_adView.loadAd(new AdRequest());
		
		
	}
	

	public void showBanner(long delay)
	{
		
		if( _timer != null)
		{
			_timer.cancel();
			_timer.purge();
			_timer = null;
		}
		
		
        _timer = new Timer();
        // Created on the calling thread, so the Timer thread hands the rebuild back to that
        // thread's Looper, where the views may be touched.
        final Handler h = new Handler();
        _timer.schedule(new TimerTask() 
        {
            @Override
            public void run() 
            {
                h.post(new Runnable() 
                {   
                    public void run() 
                    {
                    	showBanner();
                    }
                });      
            }
        }, delay);
		
	}
	
	
	@Override
	public void onDismissScreen(Ad ad) 
	{
		if( ad == _interstitial )
		{
			_interstitial.stopLoading();
			_interstitial = null;
			_bIsDisplayInterstitial = false;
			_bJustintersitialDismissed = true;
		}
		
		showBanner();
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
	{
		if( ad == _interstitial )
		{
			_interstitial.stopLoading();
			_interstitial = null;
			_bIsDisplayInterstitial = false;
			_bJustintersitialDismissed = true;
		}

	}

	@Override
	public void onLeaveApplication(Ad ad) 
	{
	}

	@Override
	public void onPresentScreen(Ad ad) 
	{
		// A full-screen ad stops any pending banner rebuild; the Timer is cancelled but left in
		// the field for showBanner(long) to replace.
		if( _timer != null )
		{
			_timer.cancel();
		}
	}
	
	@Override
	public void onReceiveAd(Ad ad) 
	{
		if( ad == _interstitial )
		{
			hideBanner();
			_interstitial.show();
		}
		else
		{
			if(_bannerParent!= null)
			{ 
				_bannerParent.setVisibility(View.VISIBLE);
			}
			
			// A second ad on the same banner removes it and schedules a rebuild after _lDelay, for
			// example 20000 ms with the default.
			if( _bIsVisibleBanner == true )
			{
				if( _lDelay > 0 )
				{
					hideBanner();
					showBanner(_lDelay);
				}
			}
			else
			{
				_bIsVisibleBanner = true;
			}
				
		}
	}
}
