// Stand-in for the Facebook SDK's request runner: only its request listener is used.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner
{
	public interface RequestListener
	{
		void onComplete(String a_strResponse, Object a_state);
		void onIOException(IOException a_e, Object a_state);
		void onFileNotFoundException(FileNotFoundException a_e, Object a_state);
		void onMalformedURLException(MalformedURLException a_e, Object a_state);
		void onFacebookError(FacebookError a_e, Object a_state);
	}
}
