// Stand-in for the Facebook SDK's client: only its sign-in dialog listener is used.
package com.facebook.android;

import android.os.Bundle;

public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle a_values);
		void onFacebookError(FacebookError a_error);
		void onError(DialogError a_error);
		void onCancel();
	}
}
