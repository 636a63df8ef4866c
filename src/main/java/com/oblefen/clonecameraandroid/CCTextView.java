/*
 * Gives every text view built through any of its three constructors the same asset font, loading a
 * new Typeface from the assets for each instance.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the DINEngschriftStd.otf asset font, as CCButton is.
 */
public class CCTextView extends TextView {

	public CCTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont(context);
	}

	public CCTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(context);
	}

	public CCTextView(Context context) {
		super(context);
		setFont(context);
	}

	private void setFont(Context a_oContext)
	{
		// The layout editor preview skips the asset font and keeps the default typeface.
		if(!isInEditMode())
		{
			Typeface oFont = Typeface.createFromAsset(a_oContext.getAssets(), "DINEngschriftStd.otf");
			setTypeface(oFont);
		}
	}
}
