/*
 * Keeps one process-wide wheel. startAnimation always clears the previous wheel before adding a
 * fresh one to the given parent, and stopAnimation detaches it from whichever parent holds it, so
 * callers need not track where it shows.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Busy indicator: a spinning wheel shown over one parent at a time.
 */
public class PVIndicator {

	private static PVIndicator instance = null;

	ProgressBar _indicator = null;

	public static PVIndicator getInstance(Context a_oContext)
	{
		if(instance == null)
		{
			instance = new PVIndicator();
		}
		return instance;
	}

	private PVIndicator()
	{
	}

	/**
	 * Adds the wheel over the parent, moving it there if it already shows elsewhere.
	 */
	public void startAnimation(ViewGroup a_oParent)
	{
		// Clearing first keeps at most one wheel on screen, even when start is called twice
		// without a stop in between.
		stopAnimation();

		_indicator = new ProgressBar(a_oParent.getContext());
		_indicator.setIndeterminate(true);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		a_oParent.addView(_indicator, lp);
	}

	/**
	 * Removes the wheel; does nothing when none shows.
	 */
	public void stopAnimation()
	{
		if(_indicator != null && _indicator.getParent() != null)
		{
			((ViewGroup)_indicator.getParent()).removeView(_indicator);
		}
		_indicator = null;
	}
}
