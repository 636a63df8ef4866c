/*
 * Connects to in-app billing for a single item, the tutorial unlock, and records ownership in
 * DataManager. Construction starts setup, and once setup reports back the inventory is queried. An
 * existing purchase, or a successful purchaseTutorial flow, sets the unlocked flag.
 */
package com.oblefen.clonecameraandroid;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.oblefen.iab.utils.IabHelper;
import com.oblefen.iab.utils.IabResult;
import com.oblefen.iab.utils.Inventory;
import com.oblefen.iab.utils.Purchase;

import java.util.ArrayList;
import java.util.List;

public class CCIabHelper {

    IabHelper mHelper;
    static final int RC_REQUEST = 10001; // request code for the purchase flow
    String base64EncodedPulbicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    
	public CCIabHelper(Context context)
	{
		initialize(context);
	}

	public static final String SKU_TUTORIAL = "sku_cc_unlock_tutorial";
	public void initialize(Context ctx)
	{
		
		mHelper = new IabHelper(ctx, base64EncodedPulbicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) 
			{
				Log.d("In-app billing", "Problem setting up In-app Billing : " + result);
				listingGoods( );
			}
		});
	}
	
	/**
	 * After this the helper is null, so initialize must run again before listingGoods or
	 * purchaseTutorial are called.
	 */
	public void releaseIab()
	{
		if( mHelper != null )
		{
			mHelper.dispose();
		}
		mHelper=null;
	}
	

	/**
	 * The flag is only set here, never cleared, so a failed query or a missing purchase leaves it
	 * as it was.
	 */
	public void listingGoods( )
	{
		List<String> oSkuList = new ArrayList<String>();
		oSkuList.add(SKU_TUTORIAL);
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener(){

			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if( result.isFailure())
				{
					Log.e("In-app billing", "SKU_TUTORIAL error:" + result );
				}
				else
				{
					Log.i("In-app billing", "Succeed");
					Purchase oPurchase = inv.getPurchase(SKU_TUTORIAL);
					if( oPurchase != null )
						DataManager.sharedManager().setUnlockedTutorial(true);
				}
			}});
	}
	
	public void purchaseTutorial(Activity oActivity ) {
	    mHelper.launchPurchaseFlow(oActivity , SKU_TUTORIAL, RC_REQUEST, 
	            new IabHelper.OnIabPurchaseFinishedListener() {
				// Only a successful result unlocks the tutorial; any other result changes nothing.
				public void onIabPurchaseFinished(IabResult result, Purchase info) {
					Log.i("Iab", "!! Purchased !!");
					if( result.isSuccess() )
						DataManager.sharedManager().setUnlockedTutorial(true);
				}
			});
	}
	
	public IabHelper getIabHelper()
	{
		return mHelper;
	}
}
