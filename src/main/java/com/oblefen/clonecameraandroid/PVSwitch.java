/*
 * A FrameLayout that inflates its own layout, finds the on background and the sliding handler, and
 * starts off without animation. Every change, whether from a tap or from the setOn and setOff
 * methods, goes through setValue. setValue shows or hides the background, places or animates the
 * handler, and then calls the listener.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * On/off switch built from the pv_switch layout. A tap flips it and tells the listener.
 */
public class PVSwitch extends FrameLayout {

	public interface PVSwitchListener
	{
		public void onValueChanged(PVSwitch sender);
	}

	static final long ANIMATION_DURATION = 150;

	boolean _isOn = false;
	View _onBack = null;
	View _handler = null;
	PVSwitchListener _listener = null;

	public PVSwitch(Context context) {
		super(context);
		initialize(context);
	}

	public PVSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context a_oContext)
	{
		LayoutInflater inflater = (LayoutInflater)a_oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if( inflater != null ) {
			inflater.inflate(R.layout.pv_switch, this);
		}
		_onBack = findViewById(R.id.switch_on_back);
		_handler = findViewById(R.id.switch_handler);

		// This runs before any listener can be set, so the starting state reaches no listener.
		setOff(false);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_isOn) setOff(true);
				else setOn(true);
			}
		});
	}

	public void setListenenr(PVSwitchListener a_oListener)
	{
		_listener = a_oListener;
	}

	public boolean isOn()
	{
		return _isOn;
	}

	public void setOn()
	{
		setOn(true);
	}

	public void setOff()
	{
		setOff(true);
	}

	public void setOn(boolean a_bAnimated)
	{
		setValue(true, a_bAnimated);
	}

	public void setOff(boolean a_bAnimated)
	{
		setValue(false, a_bAnimated);
	}

	/**
	 * The handler slides over the right half when on and the left half when off.
	 */
	private void setValue(boolean a_bOn, boolean a_bAnimated)
	{
		_isOn = a_bOn;
		_onBack.setVisibility(a_bOn ? View.VISIBLE : View.INVISIBLE);

		float fX = a_bOn ? DataManager.dpToPx(32, getResources()) : 0;
		// Cancelling first stops a running slide from carrying on past a direct setTranslationX.
		// It also makes an animated change start from wherever the handler is now.
		_handler.animate().cancel();
		if(a_bAnimated)
			_handler.animate().translationX(fX).setDuration(ANIMATION_DURATION);
		else
			_handler.setTranslationX(fX);

		// The listener is called on every set, even when the value does not change.
		if(_listener != null)
			_listener.onValueChanged(this);
	}
}
