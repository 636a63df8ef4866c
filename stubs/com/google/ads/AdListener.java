// Stand-in for the ad SDK's listener of ad events.
package com.google.ads;

public interface AdListener
{
	void onReceiveAd(Ad a_ad);
	void onFailedToReceiveAd(Ad a_ad, AdRequest.ErrorCode a_eErrorCode);
	void onPresentScreen(Ad a_ad);
	void onDismissScreen(Ad a_ad);
	void onLeaveApplication(Ad a_ad);
}
