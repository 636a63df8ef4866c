// Stand-in for the in-app billing inventory: the purchases owned when it was queried.
package com.oblefen.iab.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Inventory
{
	private final Map<String, Purchase> _purchases = new HashMap<String, Purchase>();

	Inventory(Set<String> a_ownedSkus)
	{
		for(String strSku : a_ownedSkus)
		{
			_purchases.put(strSku, new Purchase(strSku));
		}
	}

	/**
	 * Returns null when the SKU is not owned.
	 */
	public Purchase getPurchase(String a_strSku)
	{
		return _purchases.get(a_strSku);
	}
}
