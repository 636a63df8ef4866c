// Stand-in for the Facebook SDK's error of its sign-in dialog.
package com.facebook.android;

public class DialogError extends Throwable
{
	public DialogError(String a_strMessage)
	{
		super(a_strMessage);
	}
}
