/*
 * An abstract RelativeLayout base for toolbars that holds the context and a public container.
 * Subclasses supply initialize, closeAllSubPopup and the preProcess/applyProcess pair. dismiss
 * closes the popups first, then unbinds resources and detaches the toolbar.
 */
package com.oblefen.clonecameraandroid.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oblefen.clonecameraandroid.DataManager;

public abstract class SubToolbar extends RelativeLayout{
	protected Context _context = null;
	public RelativeLayout _container = null;
	
	public SubToolbar(Context context)
	{
		super(context);
		_context = context;
	}
	
	public SubToolbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
	}
	
	public SubToolbar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_context = context;
	}
	
	public void initialize()
	{
		;
	}
	
	public void dismiss()
	{
		this.closeAllSubPopup();
		ViewGroup oParent = (ViewGroup)this.getParent();
		DataManager.unBindResources(this);
		// The parent is used without a check, so the toolbar must still be attached when dismiss
		// runs.
		oParent.removeView(this);
	}
	
	@Override
	public void onFinishInflate() {
		initialize();
	}
	
	public void closeAllSubPopup()
	{
		;
	}
	
	abstract boolean preProcess();
	public abstract void applyProcess();
}
