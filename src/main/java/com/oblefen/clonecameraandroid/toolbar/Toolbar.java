/*
 * Bottom editing toolbar with three tool buttons (filter, crop, adjust): a click on any of them
 * closes the open sub-toolbar after applying its changes, then builds the matching sub-toolbar,
 * attaches it to this view's parent above the toolbar, and puts the result screen into edit mode.
 * Only one sub-toolbar is open at a time, held in _current_subToolbar and shared by the click
 * handler and both dismiss methods. show registers this view as a navigation bar observer and
 * dismiss unregisters it, so the two are meant to be paired.
 */
package com.oblefen.clonecameraandroid.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.oblefen.clonecameraandroid.CCImageButton;
import com.oblefen.clonecameraandroid.DataManager;
import com.oblefen.clonecameraandroid.R;
import com.oblefen.clonecameraandroid.ResultActivity;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBar;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBarListener;
import com.oblefen.clonecameraandroid.settings.PVSettings;

public class Toolbar extends RelativeLayout implements NavigationBarListener {
	
	/**
	 * Kept so sub-toolbars can be constructed later from the click handler.
	 */
	Context		_context			= null;
	
	CCImageButton		_btnFilter		= null;
	CCImageButton		_btnCrop		= null;
	CCImageButton		_btnAdjust		= null;
	
	/**
	 * The one open sub-toolbar, or null when none is shown.
	 */
	SubToolbar	_current_subToolbar = null;
	
	public Toolbar(Context context) {
		super(context);
		
		_context = context;
		
		// The layout is inflated straight into this view; with no inflater nothing is added and
		// the button lookups in initialize find no views.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(inflater != null){
			inflater.inflate(R.layout.view_toolbar, this);
		}
	}
	
	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(inflater != null){
			inflater.inflate(R.layout.view_toolbar, this);
		}
	
	}
	
	public SubToolbar	getCurSubToolbar() { return _current_subToolbar;	}

	/**
	 * One shared listener routes all three buttons to onButtonClicked, which tells them apart by
	 * object identity.
	 */
	public void initialize(){
		

		OnClickListener ButtonClickListener;
		
		ButtonClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonClicked(v);
			}
		};
		
		_btnFilter = (CCImageButton) findViewById(R.id.toolbar_filter);
		_btnCrop = (CCImageButton) findViewById(R.id.toolbar_crop);
		_btnAdjust = (CCImageButton) findViewById(R.id.toolbar_adjust);
		
		_btnFilter.setOnClickListener(ButtonClickListener);
		_btnCrop.setOnClickListener(ButtonClickListener);
		_btnAdjust.setOnClickListener(ButtonClickListener);
		
	}
	
	/**
	 * The framework calls this when the Toolbar is inflated from XML; it is the only caller of
	 * initialize here, so the button fields are set only on that path.
	 */
	@Override
	public void onFinishInflate(){
		initialize();
	}
	
	/**
	 * Unlike dismiss, this keeps the toolbar visible and its observer registration, and closes the
	 * sub-toolbar without calling applyProcess, so its changes are not applied.
	 */
	public void dismissAllSubViews() {
		
		NavigationBar.getInstance();
		
		_btnFilter.setSelected(false);
		_btnCrop.setSelected(false);
		_btnAdjust.setSelected(false);
	
		if(_current_subToolbar != null){
			_current_subToolbar.dismiss();
			_current_subToolbar = null;
		}		
	}
	
	/**
	 * Hides the toolbar, stops navigation bar callbacks and discards the open sub-toolbar without
	 * applying it.
	 */
	public void dismiss(){
		
		NavigationBar Navi = NavigationBar.getInstance();
		
		Navi.removeObserver(this);
		
		_btnFilter.setSelected(false);
		_btnCrop.setSelected(false);
		_btnAdjust.setSelected(false);
		setVisibility(View.INVISIBLE);
	
		
		if(_current_subToolbar != null){
			_current_subToolbar.dismiss();
			_current_subToolbar = null;
		}		
	}
	
	public void show(){
		
		setVisibility(View.VISIBLE);
		
		NavigationBar Navi = NavigationBar.getInstance();
		Navi.addObserver(this);
		
	}
	
	private void onButtonClicked(View v){

		System.gc();
		
		ViewGroup oParent = (ViewGroup) this.getParent();
		
		// Applying before dismissing keeps the previous tool's result when the user switches
		// straight to another tool.
		if(_current_subToolbar != null){
			_current_subToolbar.applyProcess();
			_current_subToolbar.dismiss();
			_current_subToolbar = null;
		}
		
		// All buttons are cleared first so that only the one just clicked ends up selected.
		_btnFilter.setSelected(false);
		_btnCrop.setSelected(false);
		_btnAdjust.setSelected(false);
		
		if (v == _btnFilter) {
			
			DataManager._resultActivity.setEditMode(true);
			
			if(PVSettings.B_GOOLGE_ALNALYTICS_ON){
				EasyTracker.getTracker().sendEvent("result_action", "edit", "sub_tool_filter", 0L);
			}
			
			_btnFilter.setSelected(true);

			_current_subToolbar = new SubToolbar_Filter(_context);

			// Anchored to the bottom of the parent with a 57 dp margin so it sits above this
			// toolbar; these are FrameLayout params, so the parent is expected to be a
			// FrameLayout.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			lp.bottomMargin = (int)DataManager.dpToPx(57, getResources());
			
			oParent.addView(_current_subToolbar,lp);

			DataManager._resultActivity.adjustEdittingViewSize(ResultActivity.E_FIT_MODE.E_FIT_MODE_AUTO, false);
			
		}else if (v == _btnCrop) {
			
			DataManager._resultActivity.setEditMode(true);
			
			if(PVSettings.B_GOOLGE_ALNALYTICS_ON){
				EasyTracker.getTracker().sendEvent("result_action", "edit", "sub_tool_crop", 0L);
			}
			
			_btnCrop.setSelected(true);

			_current_subToolbar = new SubToolbar_Crop(_context);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			lp.bottomMargin = (int)DataManager.dpToPx(57, getResources());
			
			oParent.addView(_current_subToolbar,lp);

			// Crop is the only tool that passes true as the second argument; filter and adjust
			// pass false.
			DataManager._resultActivity.adjustEdittingViewSize(ResultActivity.E_FIT_MODE.E_FIT_MODE_AUTO, true);
			

		}else if (v == _btnAdjust) {
			
			DataManager._resultActivity.setEditMode(true);
			
			if(PVSettings.B_GOOLGE_ALNALYTICS_ON){
				EasyTracker.getTracker().sendEvent("result_action", "edit", "sub_tool_adjust", 0L);
			}
			
			_btnAdjust.setSelected(true);
			
			_current_subToolbar = new SubToolbar_Adjust(_context);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			lp.bottomMargin = (int)DataManager.dpToPx(57, getResources());
			
			oParent.addView(_current_subToolbar,lp);

			DataManager._resultActivity.adjustEdittingViewSize(ResultActivity.E_FIT_MODE.E_FIT_MODE_AUTO, false);
			
		}

		
		// preProcess runs only after the sub-toolbar is attached to the parent and the editing
		// view has been resized.
		_current_subToolbar.preProcess();
		
	}

	/**
	 * No case acts and false is returned for every button.
	 */
	@Override
	public boolean onNavigationBtnClicked(NavigationBar.E_NAVIGATION_BAR_BTN a_eButton) {
		
		switch (a_eButton) {
		case E_NAVIGATION_BAR_BTN_BACK:
			break;
			
		case E_NAVIGATION_BAR_BTN_DONE:
			break;
			
		case E_NAVIGATION_BAR_BTN_EDIT:
			break;
			
		case E_NAVIGATION_BAR_BTN_RETAKE:
			break;
			
		case E_NAVIGATION_BAR_BTN_CANCEL:
			break;		
			
		default:
			break;
		}
		return false;
	}
}
