// Stand-in for the in-app billing result: success or failure with a message.
package com.oblefen.iab.utils;

public class IabResult
{
	private final boolean _bSuccess;
	private final String _strMessage;

	IabResult(boolean a_bSuccess, String a_strMessage)
	{
		_bSuccess = a_bSuccess;
		_strMessage = a_strMessage;
	}

	public boolean isSuccess()
	{
		return _bSuccess;
	}

	public boolean isFailure()
	{
		return !_bSuccess;
	}

	@Override
	public String toString()
	{
		return "IabResult: " + _strMessage;
	}
}
