// Stand-in for the Facebook sign-in and posting engine: login signs in and reports success,
// logout signs out, and a post is kept in memory (see getLastPostText) and reported done.
package com.facebook.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

public class FacebookEngine
{
	private static FacebookEngine instance = null;

	private boolean _bLogin = false;
	private String _lastPostText = null;
	private Bitmap _lastPostImage = null;

	public static FacebookEngine getInstance()
	{
		if(instance == null)
		{
			instance = new FacebookEngine();
		}

		return instance;
	}

	private FacebookEngine()
	{
	}

	public boolean isLogin()
	{
		return _bLogin;
	}

	public void login(Activity a_activity, Facebook.DialogListener a_listener)
	{
		_bLogin = true;
		a_listener.onComplete(new Bundle());
	}

	public void logout()
	{
		_bLogin = false;
	}

	public void feedWithImage(Bitmap a_image, String a_strText, AsyncFacebookRunner.RequestListener a_listener)
	{
		_lastPostText = a_strText;
		_lastPostImage = a_image;
		a_listener.onComplete("{}", null);
	}

	public String getLastPostText()
	{
		return _lastPostText;
	}

	public Bitmap getLastPostImage()
	{
		return _lastPostImage;
	}
}
