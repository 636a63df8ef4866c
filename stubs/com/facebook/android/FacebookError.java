// Stand-in for the Facebook SDK's error reported by the service.
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	public FacebookError(String a_strMessage)
	{
		super(a_strMessage);
	}
}
