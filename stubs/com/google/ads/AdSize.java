// Stand-in for the ad SDK's ad sizes (in dp).
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);

	final int _nWidth;
	final int _nHeight;

	private AdSize(int a_nWidth, int a_nHeight)
	{
		_nWidth = a_nWidth;
		_nHeight = a_nHeight;
	}
}
