// Stand-in for the ad SDK's Ad type: what listeners are told about (a banner or an interstitial).
package com.google.ads;

public interface Ad
{
}
