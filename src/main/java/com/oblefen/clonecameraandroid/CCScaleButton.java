/*
 * Shrinks an image button while a finger holds it, by scaling the view in setPressed, and restores
 * full size on release.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton that shrinks while it is pressed. Clicks are handled as usual.
 */
public class CCScaleButton extends ImageButton {

	static final float PRESSED_SCALE = 0.85f;

	public CCScaleButton(Context context) {
		super(context);
	}

	public CCScaleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCScaleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setPressed(boolean a_bPressed)
	{
		super.setPressed(a_bPressed);

		// setPressed runs on every change of the press state, so the size tracks the finger; for
		// example, at 0.85 a 100 px button draws 85 px wide around its pivot.
		float fScale = a_bPressed ? PRESSED_SCALE : 1.0f;
		setScaleX(fScale);
		setScaleY(fScale);
	}
}
