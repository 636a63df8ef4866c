/*
 * Custom bar that inflates its own layout and shows four buttons: Back, Cancel, Edit and Done.
 * setMode picks which pair is visible. Clicks go to registered NavigationBarListener observers,
 * most recently added first, until one returns true. The button fields and observer lists exist
 * only after initialize has run from onFinishInflate, so observers and modes must be set after
 * that. A static instance gives other code access to the last bar built.
 */
package com.oblefen.clonecameraandroid.navigationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblefen.clonecameraandroid.CCImageButton;
import com.oblefen.clonecameraandroid.R;

import java.util.ArrayList;

public class NavigationBar extends RelativeLayout
{
	/**
	 * Holds the most recently constructed bar; null until one is built and after it leaves its
	 * window.
	 */
	public static NavigationBar instance = null;

	// Resource
	Context                  _context             = null;
	
	// UI
	CCImageButton            _btnBack             = null;
	CCImageButton            _btnCancel           = null;
	CCImageButton            _btnEdit             = null;
	CCImageButton            _btnDone             = null;

	ImageView                _titleResult         = null;
	ImageView                _titleCrop           = null;
	ImageView                _titleFilter         = null;
	ImageView                _titleText           = null;
	ImageView                _titleAdjust         = null;

	// Observer
	ArrayList<NavigationBarListener> _observerList  = null;
    /**
     * Per-click snapshot of the observers, so an observer that adds or removes itself inside its
     * callback does not change the loop already running; it is emptied after each dispatch.
     */
    ArrayList<NavigationBarListener> _msgQueue      = null;
	
	/**
	 * RETAKE has no button in this bar; setBtnEnable ignores it.
	 */
	public enum E_NAVIGATION_BAR_BTN
	{
		E_NAVIGATION_BAR_BTN_BACK,
		E_NAVIGATION_BAR_BTN_DONE,
		E_NAVIGATION_BAR_BTN_EDIT,   
		E_NAVIGATION_BAR_BTN_RETAKE,
		E_NAVIGATION_BAR_BTN_CANCEL
	};
	
	/**
	 * Constructor for bars built in code: inflates the bar layout into this view and publishes it
	 * as instance.
	 */
	public NavigationBar(Context context)
	{
		super(context);
        _context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_navigationbar, this, true);
		
		instance = this;
	}
	
	/**
	 * Constructor used when the bar comes from XML; it does the same inflate and publish.
	 */
	public NavigationBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
        _context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_navigationbar, this, true);		
		
		instance = this;
	}
	
	public static NavigationBar getInstance()
	{
		return instance;
	}
	
	/**
	 * Creates empty observer lists, which drops any observers registered earlier, then looks up
	 * the four buttons and routes their clicks through one shared listener. The layout must hold
	 * these ids as CCImageButton, or the casts fail.
	 */
	public void initialize()
	{
		_observerList = new ArrayList<NavigationBarListener>();		
		_msgQueue     = new ArrayList<NavigationBarListener>();		
		
		OnClickListener ButtonClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onButtonClicked(v);
			}
		};
		
		_btnBack  = (CCImageButton)findViewById(R.id.navi_back);
		_btnCancel= (CCImageButton)findViewById(R.id.navi_cancel);
		_btnEdit  = (CCImageButton)findViewById(R.id.navi_edit);
		_btnDone  = (CCImageButton)findViewById(R.id.navi_done);
		
		_btnBack.setOnClickListener(ButtonClickListener);
		_btnCancel.setOnClickListener(ButtonClickListener);
		_btnEdit.setOnClickListener(ButtonClickListener);
		_btnDone.setOnClickListener(ButtonClickListener);
	}
	
	@Override 
	public void onFinishInflate()
	{
		initialize();
	}
	
	/**
	 * A bar leaving its window lets go of the static reference, so its destroyed activity can be
	 * freed. A newer bar already built keeps it.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(instance == this)
			instance = null;
	}
	
	/**
	 * Copies the observers, then offers the button from the highest list index (the newest
	 * observer) down. The first one to return true consumes the click: with [A, B, C] and Back, C
	 * goes first, and if B then returns true, A is never called.
	 */
	private void onButtonClicked(View v)
	{
		for(int i = 0; i < _observerList.size(); i++)
		    _msgQueue.add(_observerList.get(i));

		if (v == _btnBack)
		{
			for(int i = _msgQueue.size()-1; i >= 0; i--)
				if(_msgQueue.get(i).onNavigationBtnClicked(E_NAVIGATION_BAR_BTN.E_NAVIGATION_BAR_BTN_BACK) == true)
					break;
		}
		else if (v == _btnCancel)
		{
			// Only the Cancel loop swallows exceptions, passing the click on to the next observer;
			// for the other buttons an exception leaves the loop.
			for(int i = _msgQueue.size()-1; i >= 0; i--)
			{
			    try{
	                if(_msgQueue.get(i).onNavigationBtnClicked(E_NAVIGATION_BAR_BTN.E_NAVIGATION_BAR_BTN_CANCEL) == true)
	                    break;
			    }
			    catch(Exception e)
			    {
			        
			    }
			}
		}
		else if (v == _btnEdit)
		{
			for(int i = _msgQueue.size()-1; i >= 0; i--)
				if(_msgQueue.get(i).onNavigationBtnClicked(E_NAVIGATION_BAR_BTN.E_NAVIGATION_BAR_BTN_EDIT) == true)
					break;
		}
		else if (v == _btnDone)
		{			
			for(int i = _msgQueue.size()-1; i >= 0; i--)
				if(_msgQueue.get(i).onNavigationBtnClicked(E_NAVIGATION_BAR_BTN.E_NAVIGATION_BAR_BTN_DONE) == true)
					break;
		}
		
		// Emptying the snapshot makes the next click start from the current observer list.
		_msgQueue.clear();
	}
	
	public enum E_MODE
	{
		E_MODE_RESULT_NORMAL,
		E_MODE_RESULT_EDIT,
		E_MODE_RESULT_EDIT_FILTER,
		E_MODE_RESULT_EDIT_ADJUST,
		E_MODE_RESULT_EDIT_CROP,
		E_MODE_RESULT_EDIT_TEXT,
    };
	
	/**
	 * NORMAL shows Back and Edit and hides Done and Cancel; every edit mode shows Done and Cancel
	 * and hides Back and Edit. Only the buttons being shown are re-enabled, and hidden ones keep
	 * their enabled state.
	 */
	public void setMode( E_MODE a_eMode )
	{
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.navi_container);
	    
		switch(a_eMode)
		{
			case E_MODE_RESULT_NORMAL :
			{
				_btnBack.setVisibility(View.VISIBLE);
				_btnBack.setEnabled(true);
				_btnDone.setVisibility(View.INVISIBLE);
				_btnCancel.setVisibility(View.INVISIBLE);
				_btnEdit.setVisibility(View.VISIBLE);
				_btnEdit.setEnabled(true);
			}
			break;
			case E_MODE_RESULT_EDIT :
			{
				_btnBack.setVisibility(View.INVISIBLE);
				_btnDone.setVisibility(View.VISIBLE);
				_btnDone.setEnabled(true);
	            _btnCancel.setVisibility(View.VISIBLE);
	            _btnCancel.setEnabled(true);
				_btnEdit.setVisibility(View.INVISIBLE);
			}
			break;
			case E_MODE_RESULT_EDIT_FILTER :
            {
                _btnBack.setVisibility(View.INVISIBLE);
                _btnDone.setVisibility(View.VISIBLE);
                _btnDone.setEnabled(true);
                 _btnCancel.setVisibility(View.VISIBLE);
                 _btnCancel.setEnabled(true);
                _btnEdit.setVisibility(View.INVISIBLE);
            }
            break;
            case E_MODE_RESULT_EDIT_ADJUST :
			{
				_btnBack.setVisibility(View.INVISIBLE);
				_btnDone.setVisibility(View.VISIBLE);
				_btnDone.setEnabled(true);
	            _btnCancel.setVisibility(View.VISIBLE);
	            _btnCancel.setEnabled(true);
				_btnEdit.setVisibility(View.INVISIBLE);
			}
			break;
			case E_MODE_RESULT_EDIT_CROP :
            {
                _btnBack.setVisibility(View.INVISIBLE);
                _btnDone.setVisibility(View.VISIBLE);
                _btnDone.setEnabled(true);
                 _btnCancel.setVisibility(View.VISIBLE);
                 _btnCancel.setEnabled(true);
                _btnEdit.setVisibility(View.INVISIBLE);
            }
            break;
			case E_MODE_RESULT_EDIT_TEXT :
            {
                _btnBack.setVisibility(View.INVISIBLE);
                _btnEdit.setVisibility(View.INVISIBLE);
                _btnDone.setVisibility(View.VISIBLE);
                _btnDone.setEnabled(true);
                 _btnCancel.setVisibility(View.VISIBLE);
                 _btnCancel.setEnabled(true);
            }
            break;
			
			default:
				break;			
		}
	}
	
	/**
	 * Duplicates, by equals, are skipped. Adding order sets priority, since the newest observer is
	 * asked first.
	 */
	public void addObserver(NavigationBarListener Listener)
	{
		if (!_observerList.contains(Listener))
		{
			_observerList.add(Listener);
		}
	}
	
	public void removeObserver(NavigationBarListener Listener)
	{
	    if (_observerList.contains(Listener))
		{
			_observerList.remove(Listener);
		}
	}

	/**
	 * Changes only the enabled state, not visibility; RETAKE falls through to the default and does
	 * nothing.
	 */
	public void setBtnEnable(E_NAVIGATION_BAR_BTN a_eNaviBtn, boolean a_bEnable)
	{
		switch(a_eNaviBtn)
		{
			case E_NAVIGATION_BAR_BTN_BACK:
			{
				_btnBack.setEnabled(a_bEnable);
				
			}; break;
			case E_NAVIGATION_BAR_BTN_DONE:
			{
				_btnDone.setEnabled(a_bEnable);
			}; break;
			case E_NAVIGATION_BAR_BTN_EDIT:
			{
				_btnEdit.setEnabled(a_bEnable);
			}; break;
			case E_NAVIGATION_BAR_BTN_CANCEL:
            {
                _btnCancel.setEnabled(a_bEnable);
            }; break;
			default:
			{
				// Nothing 
			}
			break;
		}
	}
	
	/**
	 * Fires Back if it is shown, otherwise Cancel. isShown also needs the bar and its parents to
	 * be visible, so a hidden bar does nothing. The click is dispatched straight to the observers,
	 * even if the button is disabled.
	 */
	public void performLeftButton()
    {
	    if(_btnBack.isShown())
	        onButtonClicked(_btnBack);
	    else if(_btnCancel.isShown())
            onButtonClicked(_btnCancel);
    }

    /**
     * Fires Done if it is shown, otherwise Edit, with the same visibility and enabled-state
     * behaviour as the left button.
     */
    public void performRightButton()
    {
        if(_btnDone.isShown())
            onButtonClicked(_btnDone);
        else if(_btnEdit.isShown())
            onButtonClicked(_btnEdit);
    }
}
