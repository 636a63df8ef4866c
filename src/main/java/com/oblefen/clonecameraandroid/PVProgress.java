/*
 * One shared bar is added by showProgress, removed by dismissProgress and fed by setProgress or
 * updateProgressTo. Animated moves go through _stepRunnable on a main-looper handler. It raises
 * _nProgress by one every STEP_DELAY and reposts itself until it meets _nTarget. Dismissing the
 * bar or setting a value cancels any pending step.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Progress bar shown over a parent view. updateProgressTo moves the bar one step at a time on the
 * main thread, and reaching 100 tells the delegate.
 */
public class PVProgress {

	public interface PVProgressInterface
	{
		public void progressDidFinished(PVProgress a_oSender);
	}

	static final int STEP_DELAY = 10; // ms

	private static PVProgress instance = null;

	ProgressBar _progressBar = null;
	PVProgressInterface _delegate = null;
	Handler _handler = new Handler(Looper.getMainLooper());
	int _nProgress = 0;
	int _nTarget = 0;

	Runnable _stepRunnable = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public static PVProgress getInstance(Context a_oContext)
	{
		if(instance == null)
		{
			instance = new PVProgress();
		}
		return instance;
	}

	private PVProgress()
	{
	}

	public void setDelegate(PVProgressInterface a_oDelegate)
	{
		_delegate = a_oDelegate;
	}

	public void showProgress(ViewGroup a_oParent)
	{
		dismissProgress();

		_progressBar = new ProgressBar(a_oParent.getContext(), null, android.R.attr.progressBarStyleHorizontal);
		_progressBar.setMax(100);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		a_oParent.addView(_progressBar, lp);
	}

	public void setProgress(int a_nProgress)
	{
		_nProgress = a_nProgress;
		_nTarget = a_nProgress;
		// Dropping a pending step keeps an animation already running from overwriting the value
		// just set.
		_handler.removeCallbacks(_stepRunnable);
		if(_progressBar != null)
			_progressBar.setProgress(a_nProgress);
	}

	public void updateProgressTo(int a_nTarget)
	{
		_nTarget = a_nTarget;
		// Removing before posting keeps a single step chain, so calls in quick succession do not
		// speed the bar up.
		_handler.removeCallbacks(_stepRunnable);
		_handler.postDelayed(_stepRunnable, STEP_DELAY);
	}

	private void step()
	{
		if(_progressBar == null)
			return;

		// The bar only moves up, so a target below _nProgress ends the chain without lowering it.
		// From 40 to a target of 100 takes 60 steps, about 600 ms, before the delegate is told.
		if(_nProgress < _nTarget)
		{
			_nProgress++;
			_progressBar.setProgress(_nProgress);
		}

		if(_nProgress < _nTarget)
			_handler.postDelayed(_stepRunnable, STEP_DELAY);
		else if(_nProgress >= 100 && _delegate != null)
			_delegate.progressDidFinished(this);
	}

	public void dismissProgress()
	{
		_handler.removeCallbacks(_stepRunnable);
		if(_progressBar != null && _progressBar.getParent() != null)
		{
			((ViewGroup)_progressBar.getParent()).removeView(_progressBar);
		}
		_progressBar = null;
	}
}
