package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.widget.FrameLayout;

public class PurchasePopup extends FrameLayout {

	public interface PurchasePopupCloseListener
	{
		void onPopupClosed();
	}

	public PurchasePopup(Context context, TutorialMenu a_oMenu) {
		super(context);
	}

	public void setOnPopupCloseListener(PurchasePopupCloseListener a_oListener) {
	}
}
