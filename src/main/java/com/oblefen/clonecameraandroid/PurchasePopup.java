/*
 * Inflates the purchase view into itself and gives each button a job. Purchase and restore both go
 * through the CCIabHelper made for the given menu, and close tears the popup down. Closing first
 * releases the helper, then detaches the popup from its parent, and only then calls the listener,
 * so the listener sees the menu without the popup.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tells why a guide is locked and offers the purchase and its restore. Its billing helper is
 * set up with the menu and released when the popup closes.
 */
public class PurchasePopup extends FrameLayout
{
    public interface PurchasePopupCloseListener
    {
        void onPopupClosed();
    }
    
    /**
     * Lives as long as the popup: it is created in the constructor and released by the close
     * button.
     */
    CCIabHelper _iabHelper = null;
    PurchasePopupCloseListener _listener = null;
    
    public PurchasePopup(Context context, final TutorialMenu menu)
    {
        super(context);
        // Covers the whole menu screen, so the pager beneath takes no touch.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.view_purchase_tutorial, this);
        _iabHelper = new CCIabHelper(menu);
        
        findViewById(R.id.btnTutorialPurchase).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _iabHelper.purchaseTutorial(menu);
            }
        });
        findViewById(R.id.btnTutorialRestore).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _iabHelper.listingGoods();
            }
        });
        findViewById(R.id.btnTutorialClose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _iabHelper.releaseIab();
                ((ViewGroup)getParent()).removeView(PurchasePopup.this);
                if(_listener != null)
                    _listener.onPopupClosed();
            }
        });
    }
    
    public void setOnPopupCloseListener(PurchasePopupCloseListener listener)
    {
        _listener = listener;
    }
}
