/*
 * A FrameLayout base for popups that keeps the context and runs the initialize hook once inflation
 * finishes. Its dismiss unbinds the view's resources and then detaches the view from its parent,
 * if it has one.
 */
package com.oblefen.clonecameraandroid.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oblefen.clonecameraandroid.DataManager;

public class SubPopup extends FrameLayout {
	Context _context = null;
	
	public SubPopup(Context context) {
		super(context);
		_context = context;
	}

	public SubPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}
	
	protected void initialize()
	{
		//create subviews
	}
	
	public void dismiss()
	{
		ViewGroup oParent = (ViewGroup)this.getParent();
		DataManager.unBindResources(this);
		if(oParent != null)
			oParent.removeView(this);
	}
	
	@Override
	public void onFinishInflate() {
		initialize();
	}
}
