// Stand-in for an in-app billing purchase: the SKU owned.
package com.oblefen.iab.utils;

public class Purchase
{
	private final String _strSku;

	Purchase(String a_strSku)
	{
		_strSku = a_strSku;
	}

	public String getSku()
	{
		return _strSku;
	}
}
