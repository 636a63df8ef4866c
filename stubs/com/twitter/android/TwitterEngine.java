// Stand-in for the Twitter sign-in and posting engine: login signs in and reports success to the
// listener, logout signs out, and a post is kept in memory (see getLastPostText).
package com.twitter.android;

import android.app.Activity;
import android.graphics.Bitmap;

public class TwitterEngine
{
	public interface TwitterEngineListener
	{
		void onLoginSuccess();
		void onLoginFailed(Exception a_e);
	}

	private static TwitterEngine instance = null;

	private Activity _parentActivity = null;
	private TwitterEngineListener _listener = null;
	private boolean _bLogin = false;
	private String _lastPostText = null;
	private Bitmap _lastPostImage = null;

	public static TwitterEngine getInstance()
	{
		if(instance == null)
		{
			instance = new TwitterEngine();
		}

		return instance;
	}

	private TwitterEngine()
	{
	}

	public void setParentActivity(Activity a_activity)
	{
		_parentActivity = a_activity;
	}

	public void setListener(TwitterEngineListener a_listener)
	{
		_listener = a_listener;
	}

	public boolean isLogin()
	{
		return _bLogin;
	}

	public void login()
	{
		_bLogin = true;
		if(_listener != null)
		{
			_listener.onLoginSuccess();
		}
	}

	public void logout()
	{
		_bLogin = false;
	}

	public void write(String a_strText, Bitmap a_image)
	{
		_lastPostText = a_strText;
		_lastPostImage = a_image;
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
