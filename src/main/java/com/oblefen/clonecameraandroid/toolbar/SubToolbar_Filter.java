/*
 * Lets the user browse filter categories for the image being edited, pick a filter and go back to
 * the unfiltered image. initialize switches the shared navigation bar to filter mode, subscribes
 * to it, stores the current bitmap in the core's filter backup slot and opens the color category.
 * Each category click builds a FilterSelectView, loads its previews on a worker thread and
 * attaches it from a post back to the UI thread; _selectView tells a finished load whether its
 * view is still wanted. Picking a filter records its name on the editing image; Cancel reads the
 * backup and empties it.
 */
package com.oblefen.clonecameraandroid.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblefen.clonecameraandroid.CCImageButton;
import com.oblefen.clonecameraandroid.DataManager;
import com.oblefen.clonecameraandroid.PVCCCore.E_CCCORE_BACKUP;
import com.oblefen.clonecameraandroid.PVIndicator;
import com.oblefen.clonecameraandroid.R;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBar;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBar.E_MODE;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBar.E_NAVIGATION_BAR_BTN;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBarListener;
import com.oblefen.clonecameraandroid.toolbar.FilterSelectView.E_FILTER_MODE;

public class SubToolbar_Filter extends SubToolbar implements NavigationBarListener, FilterSelectView.FilterSelectViewListener
{
	/**
	 * Category buttons plus Back; a newly opened category is marked selected only when its
	 * previews attach.
	 */
	CCImageButton _btnColor = null;
	CCImageButton _btnRetro = null;
	CCImageButton _btnSpecial = null;
	CCImageButton _btnBack = null;
	
	/**
	 * Shows the chosen filter's name; visible from onFilterSelected until Back.
	 */
	TextView _nameView = null;
	
	/**
	 * The current category view, or null; replaced on each category click and compared by identity
	 * in each loader's post, so a load whose view has since been replaced or dismissed attaches
	 * nothing.
	 */
	FilterSelectView _selectView = null;
	
	/**
	 * Mirrored into the editing image's _filterName by setSelectedFilterName.
	 */
	String _selectedFilterName = null;
	
	public SubToolbar_Filter(Context context) 
	{
		super(context, null);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null)
		{
			inflater.inflate(R.layout.view_subtoolbar_filter, this);
		}
		
		initialize();
	}

	public SubToolbar_Filter(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null)
		{
			inflater.inflate(R.layout.view_subtoolbar_filter, this);
		}
		
		initialize();
	}

	public SubToolbar_Filter(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null)
		{
			inflater.inflate(R.layout.view_subtoolbar_filter, this);
		}
		
		initialize();
	}

	@Override
	public void initialize() 
	{
		NavigationBar.getInstance().setMode(E_MODE.E_MODE_RESULT_EDIT_FILTER);
		NavigationBar.getInstance().addObserver(this);
		
		OnClickListener ButtonClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onButtonClicked(v);
			}
		};
		
		_container = (RelativeLayout)findViewById(R.id.sub_filter_container);
		_btnColor = (CCImageButton)findViewById(R.id.sub_filter_color);
		_btnRetro = (CCImageButton)findViewById(R.id.sub_filter_retro);
		_btnSpecial = (CCImageButton)findViewById(R.id.sub_filter_special);
		_btnBack = (CCImageButton)findViewById(R.id.sub_filter_back);
		_nameView = (TextView)findViewById(R.id.sub_filter_name);
		
		_btnColor.setOnClickListener(ButtonClickListener);
		_btnRetro.setOnClickListener(ButtonClickListener);
		_btnSpecial.setOnClickListener(ButtonClickListener);
		_btnBack.setOnClickListener(ButtonClickListener);
		
		// Keep a copy of the unfiltered image so it can be restored on back/cancel
		Bitmap bmp = ((BitmapDrawable)DataManager._edittingImage.getDrawable()).getBitmap();
		// Back and Cancel both read this slot; only Cancel empties it.
		DataManager.sharedManager().cccore.setBackupImage(bmp, E_CCCORE_BACKUP.E_CCCORE_BACKUP_FILTER);
		
		// Goes through the click handler so the color category loads just as a tap would, provided
		// the color button starts unselected and the early return is skipped.
		onButtonClicked(_btnColor);
	}
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }
	
	/**
	 * Same flow as the retro and special branches of onButtonClicked, except the busy indicator
	 * starts over the result activity's container instead of this toolbar's parent.
	 */
	private void showColorSelectView()
	{
		
		PVIndicator.getInstance(_context).startAnimation(DataManager._resultActivity._container);
		
		_selectView = new FilterSelectView(_context);
		// The worker and its post keep to this view, whatever the field holds later.
		final FilterSelectView oSelectView = _selectView;
		
		// Created on the calling UI thread, so its posts run on that thread, where views may be
		// touched.
		final Handler h = new Handler();
		
		final SubToolbar_Filter filter = this;
		
		// Load filter previews off the UI thread, then attach the view on the UI thread
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				final RuntimeException oError = loadPreviews(oSelectView, E_FILTER_MODE.E_FILTER_MODE_COLOR);
				// The listener is set on the worker before posting, so it is in place before the
				// view is attached.
				oSelectView.setOnFilterSelectViewListener(filter);
				
				h.post(new Runnable()
				{
					@Override
					public void run() 
					{
						// Another category, Cancel or Done dismissed this view meanwhile; a failure of its
						// loading then ends here.
						if(oSelectView != _selectView)
							return;
						// A loading error is rethrown only here, on the UI thread, and only if
						// this view is still current.
						if(oError != null)
							throw oError;
						Rect oContentFrame = DataManager._resultActivity.getContentAreaSize();
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(oContentFrame.width(), oContentFrame.height(), Gravity.TOP);
						lp.topMargin = oContentFrame.top;
						// The view takes the content area's width and height, offset down by the
						// content top.
						DataManager._resultActivity._container.addView(_selectView, lp);
						
						// Only a post that attaches its view stops the indicator; a skipped post
						// leaves that to the next load or to dismiss.
						PVIndicator.getInstance(_context).stopAnimation();
						_btnColor.setSelected(true);
					}
				});
			}
		}).start();

	}
	
	/**
	 * Runs on a worker and hands back what loading threw, if anything. Cancel or Done may take
	 * the editing image away meanwhile; the post, on the UI thread, then finds the view dismissed.
	 */
	private RuntimeException loadPreviews(FilterSelectView a_oView, E_FILTER_MODE a_eMode)
	{
		// Only unchecked exceptions are captured; a null result means loadImages finished without
		// throwing.
		try
		{
			a_oView.loadImages(a_eMode);
		}
		catch(RuntimeException e)
		{
			return e;
		}
		return null;
	}
	
	/**
	 * Tapping the category already selected does nothing; Back keeps the current select view,
	 * while any category click dismisses it before building a new one.
	 */
	private void onButtonClicked(View v)
	{
		if(v.isSelected())
			return;
		
		// Category selection is cleared up front; the new category's button is reselected in its
		// loader's post, or in the Back branch from the view's mode.
		_btnColor.setSelected(false);
		_btnRetro.setSelected(false);
		_btnSpecial.setSelected(false);
		
		if(_selectView != null && v != _btnBack)
		{
			_selectView.dismiss();
			_selectView = null;
		}
		
		if(v == _btnColor)
		{
			showColorSelectView();
		}
		else if(v == _btnRetro)
		{
			// Indicator shown over this toolbar's parent while the retro previews load.
			PVIndicator.getInstance(_context).startAnimation((ViewGroup)getParent());
			
			_selectView = new FilterSelectView(_context);
			// The worker and its post keep to this view, whatever the field holds later.
			final FilterSelectView oSelectView = _selectView;
			
			final Handler h = new Handler();
			
			final SubToolbar_Filter filter = this;
			
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					final RuntimeException oError = loadPreviews(oSelectView, E_FILTER_MODE.E_FILTER_MODE_RETRO);
					oSelectView.setOnFilterSelectViewListener(filter);
					
					h.post(new Runnable()
					{
						@Override
						public void run() 
						{
							if(oSelectView != _selectView)
								return;
							if(oError != null)
								throw oError;
							Rect oContentFrame = DataManager._resultActivity.getContentAreaSize();
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(oContentFrame.width(), oContentFrame.height(), Gravity.TOP);
							lp.topMargin = oContentFrame.top;
							DataManager._resultActivity._container.addView(_selectView, lp);
							
							PVIndicator.getInstance(_context).stopAnimation();
							_btnRetro.setSelected(true);
						}
					});
				}
				
			}).start();
		}
		else if(v == _btnSpecial)
		{
			PVIndicator.getInstance(_context).startAnimation((ViewGroup)getParent());
			
			_selectView = new FilterSelectView(_context);
			// The worker and its post keep to this view, whatever the field holds later.
			final FilterSelectView oSelectView = _selectView;
			
			final Handler h = new Handler();
			
			final SubToolbar_Filter filter = this;
			
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					final RuntimeException oError = loadPreviews(oSelectView, E_FILTER_MODE.E_FILTER_MODE_SPECIAL);
					oSelectView.setOnFilterSelectViewListener(filter);
					
					h.post(new Runnable()
					{
						@Override
						public void run() 
						{
							if(oSelectView != _selectView)
								return;
							if(oError != null)
								throw oError;
							Rect oContentFrame = DataManager._resultActivity.getContentAreaSize();
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(oContentFrame.width(), oContentFrame.height(), Gravity.TOP);
							lp.topMargin = oContentFrame.top;
							DataManager._resultActivity._container.addView(_selectView, lp);
							
							PVIndicator.getInstance(_context).stopAnimation();
							_btnSpecial.setSelected(true);
						}
					});
				}
				
			}).start();
		}
		else if(v == _btnBack)
		{
			
			// Back relies on _selectView being set; the back button becomes visible only in
			// onFilterSelected, the callback of the select view this toolbar listens to.
			_selectView.setVisibility(View.VISIBLE);
			
			// Reverses onFilterSelected: the select view shows again, the editing image is hidden,
			// the filter name is cleared and the category buttons return.
			DataManager._edittingImage.setVisibility(View.INVISIBLE);
			
			setSelectedFilterName(null);

			_nameView.setVisibility(View.INVISIBLE);
			_btnBack.setVisibility(View.INVISIBLE);
			
			_btnColor.setVisibility(View.VISIBLE);
			_btnRetro.setVisibility(View.VISIBLE);
			_btnSpecial.setVisibility(View.VISIBLE);
			
			Bitmap oBmp = ((BitmapDrawable)DataManager._edittingImage.getDrawable()).getBitmap();
			// Same backup call as Cancel, but the slot stays filled, so a later Back or Cancel can
			// read it again.
			DataManager.sharedManager().cccore.getBackupImage(oBmp, E_CCCORE_BACKUP.E_CCCORE_BACKUP_FILTER);
			
			// The button to reselect comes from the select view's own mode; any other mode leaves
			// all three unselected.
			E_FILTER_MODE eMode = _selectView.getMode();
			
			switch(eMode)
			{
			case E_FILTER_MODE_COLOR:
				_btnColor.setSelected(true);
				break;
			case E_FILTER_MODE_RETRO:
				_btnRetro.setSelected(true);
				break;
			case E_FILTER_MODE_SPECIAL:
				_btnSpecial.setSelected(true);
				break;
			default:
				break;

			}
		}
	}
	
	@Override
	public void dismiss() 
	{
		if(_selectView != null)
			_selectView.dismiss();
		// A loader still running then finds its view gone and attaches nothing.
		_selectView = null;
		// Stopped here because a loader whose view is gone returns before its own stopAnimation
		// call.
		PVIndicator.getInstance(_context).stopAnimation();
		
		super.dismiss();
		
		NavigationBar.getInstance().removeObserver(this);
	}
	
	/**
	 * Done calls this and it changes nothing, so the filtered bitmap and the stored filter name
	 * stay and the backup slot is not emptied.
	 */
	@Override
	public void applyProcess() 
	{
	}

	/**
	 * Unlike the crop toolbar's preProcess, this one does no setup and returns true.
	 */
	@Override
	public boolean preProcess() 
	{
		return true;
	}

	/**
	 * Done runs the empty applyProcess; Cancel reads the filter backup with the current bitmap and
	 * then empties the slot. Every button gets false back.
	 */
	@Override
	public boolean onNavigationBtnClicked(E_NAVIGATION_BAR_BTN a_eButton) 
	{
		switch(a_eButton)
		{
		case E_NAVIGATION_BAR_BTN_DONE:
		{
			applyProcess();
		}	break;
		
		case E_NAVIGATION_BAR_BTN_CANCEL:
		{
			Bitmap oBmp = ((BitmapDrawable)DataManager._edittingImage.getDrawable()).getBitmap();
			DataManager.sharedManager().cccore.getBackupImage(oBmp, E_CCCORE_BACKUP.E_CCCORE_BACKUP_FILTER);
			
			DataManager.sharedManager().cccore.setBackupImage(null, E_CCCORE_BACKUP.E_CCCORE_BACKUP_FILTER);
			
		}	break;
		}
		
		return false;
	}

	/**
	 * Callback from the select view this toolbar registers on: records the name, then swaps the
	 * three category buttons for the name label and Back.
	 */
	@Override
	public void onFilterSelected(String name) 
	{
		setSelectedFilterName(name);
		
		_nameView.setText(name);
		_nameView.setVisibility(View.VISIBLE);
		_btnBack.setVisibility(View.VISIBLE);
		
		_btnColor.setVisibility(View.INVISIBLE);
		_btnRetro.setVisibility(View.INVISIBLE);
		_btnSpecial.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * Keeps this toolbar's field and the editing image's _filterName in step; null clears both.
	 */
	private void setSelectedFilterName(String name)
	{
		_selectedFilterName = name;
		DataManager._edittingImage._filterName = _selectedFilterName;
	}
}
