/*
 * A Button whose text uses the DINEngschriftStd.otf font from the app assets, loaded anew by each
 * constructor except inside the layout editor. It reports every pressed or selected change to one
 * optional StateChangeListener.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CCButton extends Button {

	public CCButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(!isInEditMode())
		{
			Typeface oFont = Typeface.createFromAsset(context.getAssets(), "DINEngschriftStd.otf");  
			setTypeface(oFont);
		}
	}

	public CCButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		if(!isInEditMode())
		{
			Typeface oFont = Typeface.createFromAsset(context.getAssets(), "DINEngschriftStd.otf");  
			setTypeface(oFont);
		}
	}

	public CCButton(Context context) {
		super(context);
	
		
		if(!isInEditMode())
		{
			Typeface oFont = Typeface.createFromAsset(context.getAssets(), "DINEngschriftStd.otf");  
			setTypeface(oFont);
		}
	}

	public interface StateChangeListener
	{
		public void onButtonStateChanged(CCButton a_pButton);
		
	}
	
	private StateChangeListener _stateListener = null ;
	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setStateChangeListener(StateChangeListener a_pListneer)
	{
		_stateListener = a_pListneer;
	}
	

	/**
	 * The listener runs after the superclass call, so isPressed() and isSelected() already return
	 * the new value when the listener asks.
	 */
	public void setPressed(boolean pressed)
	{
		super.setPressed(pressed);
		
		if( _stateListener != null )
		{
			_stateListener.onButtonStateChanged(this);
		}
	}
	
	
	public void setSelected(boolean a_bSelected)
	{
		super.setSelected(a_bSelected);
		if( _stateListener != null )
		{
			_stateListener.onButtonStateChanged(this);
		}
	}
}
