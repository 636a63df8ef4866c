// Stand-in for the in-app billing helper. It answers unpaid: setup succeeds, the inventory holds
// only what a test made owned with setOwnedForTest, and a purchase flow fails. Answers come on
// the main looper after the call returns; dispose drops those not yet given.
package com.oblefen.iab.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult a_result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult a_result, Inventory a_inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult a_result, Purchase a_purchase);
	}

	private static final Set<String> _ownedForTest = new HashSet<String>();

	private final Handler _handler = new Handler(Looper.getMainLooper());

	/**
	 * For tests only: later inventory queries hold the given SKU.
	 */
	public static void setOwnedForTest(String a_strSku)
	{
		_ownedForTest.add(a_strSku);
	}

	public static void clearOwnedForTest()
	{
		_ownedForTest.clear();
	}

	public IabHelper(Context a_context, String a_strBase64PublicKey)
	{
	}

	/**
	 * Always reports success without binding to Google Play billing, which the real helper needs.
	 */
	public void startSetup(final OnIabSetupFinishedListener a_listener)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				a_listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener a_listener)
	{
		final Inventory oInventory = new Inventory(_ownedForTest);
		_handler.post(new Runnable()
		{
			public void run()
			{
				a_listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), oInventory);
			}
		});
	}

	/**
	 * Never opens a purchase screen and always reports failure, where the real helper starts
	 * Google Play's purchase flow.
	 */
	public void launchPurchaseFlow(Activity a_activity, final String a_strSku, int a_nRequestCode, final OnIabPurchaseFinishedListener a_listener)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				a_listener.onIabPurchaseFinished(new IabResult(false, "Purchase of " + a_strSku + " not paid."), null);
			}
		});
	}

	public void dispose()
	{
		_handler.removeCallbacksAndMessages(null);
	}
}
