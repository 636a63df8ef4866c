/*
 * Callbacks that PopupDialog invokes with the yes or no button that was tapped.
 */
package com.oblefen.clonecameraandroid.popup;

import android.view.View;

public abstract class PopupDialogListener {

	public abstract void onYesBtnClicked(final View view);
	public abstract void onNoBtnClicked(final View view);
}
