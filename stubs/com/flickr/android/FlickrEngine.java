// Stand-in for the Flickr sign-in engine: only its listener type is used.
package com.flickr.android;

public class FlickrEngine
{
	public interface FlickrEngineListener
	{
		void onLoginSuccess();
		void onLoginFailed(Exception a_e);
	}
}
