/*
 * Lets the user pick a crop region for the image being edited on the result screen and writes it
 * back to that image. Each constructor inflates the layout and runs initialize, which switches the
 * shared navigation bar to crop mode, subscribes to it and lays a CropView over the result
 * screen's content area. preProcess converts any crop the image already holds from bitmap pixels
 * into view coordinates for the overlay and clears it on the image. Done on the navigation bar
 * calls applyProcess, which maps the overlay's rect back to bitmap pixels, while the aspect
 * buttons only change the overlay's mode.
 */
package com.oblefen.clonecameraandroid.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.oblefen.clonecameraandroid.CCImageButton;
import com.oblefen.clonecameraandroid.DataManager;
import com.oblefen.clonecameraandroid.R;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBar;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBar.E_MODE;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBar.E_NAVIGATION_BAR_BTN;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBarListener;
import com.oblefen.clonecameraandroid.toolbar.CropView.E_CROP_MODE;

public class SubToolbar_Crop extends SubToolbar implements NavigationBarListener 
{
	/**
	 * Aspect buttons; onButtonClicked keeps exactly one of them selected, starting with the
	 * free-form one set in initialize.
	 */
	CCImageButton _btnFree = null;
	CCImageButton _btn16_9 = null;
	CCImageButton _btn4_6 = null;
	CCImageButton _btn1_1 = null;
	
	/**
	 * Created in initialize and added to the result activity's container rather than to this
	 * toolbar; the three rect setters below forward to it, so they need initialize to have run
	 * first.
	 */
	CropView _cropView = null;
	
	public SubToolbar_Crop(Context context) 
	{
		super(context, null);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null)
		{
			inflater.inflate(R.layout.view_subtoolbar_crop, this);
		}
		
		initialize();
	}
	
	public SubToolbar_Crop(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null)
		{
			inflater.inflate(R.layout.view_subtoolbar_crop, this);
		}
		
		initialize();
	}
	
	public SubToolbar_Crop(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null)
		{
			inflater.inflate(R.layout.view_subtoolbar_crop, this);
		}
		
		initialize();
	}
	
	public void setCropRect(Rect a_oRect)
	{
		_cropView.setCropRect(a_oRect);
	}
	
	public void setFrameRect(Rect a_oRect)
	{
		_cropView.setFrameRect(a_oRect);
	}
	
	/**
	 * Takes a rect already in view coordinates; preProcess uses it after scaling a crop stored in
	 * bitmap pixels.
	 */
	public void setConvertedCropRect(Rect a_oRect)
	{
		_cropView.setConvertedCropRect(a_oRect);
	}
	
	@Override
	public void initialize() 
	{
		// Mode and observer are set before any view lookup, so Done reaches onNavigationBtnClicked
		// for as long as this toolbar stays registered; dismiss removes it.
		NavigationBar.getInstance().setMode(E_MODE.E_MODE_RESULT_EDIT_CROP);
		NavigationBar.getInstance().addObserver(this);
		
		OnClickListener ButtonClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onButtonClicked(v);
			}
		};
		
		_container = (RelativeLayout)findViewById(R.id.sub_crop_container);
		_btnFree = (CCImageButton)findViewById(R.id.sub_crop_freeform);
		_btn16_9 = (CCImageButton)findViewById(R.id.sub_crop_16_9);
		_btn4_6 = (CCImageButton)findViewById(R.id.sub_crop_4_6);
		_btn1_1 = (CCImageButton)findViewById(R.id.sub_crop_1_1);
		
		_btnFree.setOnClickListener(ButtonClickListener);
		_btnFree.setSelected(true);
		_btn16_9.setOnClickListener(ButtonClickListener);
		_btn4_6.setOnClickListener(ButtonClickListener);
		_btn1_1.setOnClickListener(ButtonClickListener);
		
		// Crop overlay placed over the content area of the result screen
		_cropView = new CropView(_context);
		
		// The overlay is placed by the content area's left and top as margins; its height is the
		// content height less this toolbar's height at the time initialize runs.
		Rect oRect = DataManager._resultActivity.getContentAreaSize();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(oRect.width(), oRect.height(), Gravity.TOP);
		lp.leftMargin = oRect.left;
		lp.topMargin = oRect.top;
		lp.width = oRect.width();
		lp.height = oRect.height() - getHeight();
		
		_cropView.setLayoutParams(lp);
		
		DataManager._resultActivity._container.addView(_cropView);
	}
	
	/**
	 * Removes the overlay through this toolbar's parent, so this toolbar is expected to sit in the
	 * same container the overlay was added to, then unsubscribes from the navigation bar before
	 * the base dismissal.
	 */
	@Override
	public void dismiss() 
	{
		((ViewGroup)getParent()).removeView(_cropView);
		
		NavigationBar.getInstance().removeObserver(this);
		
		super.dismiss();
	}

	@Override
	public void applyProcess() 
	{
		// Map the crop rect from view coordinates to bitmap pixels, clamped to the bitmap size
		Bitmap oBmp = ((BitmapDrawable)DataManager._edittingImage.getDrawable()).getBitmap();
		// Scale is bitmap width over image view width, e.g. a 2000-pixel bitmap shown 500 wide
		// gives 4, so a view-space left of 10 becomes 40; the same factor is used vertically.
		float scale = (float)oBmp.getWidth() / (float)DataManager._edittingImage.getWidth();
		
		Rect oCropRect = _cropView.getConvertedCropRect();
		Rect oScaledRect = new Rect();
		oScaledRect.left = (int)(oCropRect.left * scale);
		oScaledRect.right = (int)(oCropRect.right * scale);
		oScaledRect.top = (int)(oCropRect.top * scale);
		oScaledRect.bottom = (int)(oCropRect.bottom * scale);
		
		// Only the size is clamped: a scaled width of 2003 against a 2000-wide bitmap pulls right
		// in by 3, while left and top keep their scaled values.
		if(oScaledRect.width() - oBmp.getWidth() > 0)
			oScaledRect.right -= oScaledRect.width() - oBmp.getWidth();
		if(oScaledRect.height() - oBmp.getHeight() > 0)
			oScaledRect.bottom -= oScaledRect.height() - oBmp.getHeight();
		
		// The image keeps the crop in bitmap pixels, the unit preProcess expects when the crop is
		// reopened.
		DataManager._edittingImage.setCropRect(oScaledRect);
		DataManager._edittingImage.invalidate();
	}

	/**
	 * Only Done is acted on, by committing the crop; every button, Done included, gets false back.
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
		}
		
		return false;
	}
	
	/**
	 * Clears all four selections first, then selects the clicked button and sets the matching crop
	 * mode on the overlay.
	 */
	private void onButtonClicked(View v)
	{
		_btnFree.setSelected(false);
		_btn16_9.setSelected(false);
		_btn4_6.setSelected(false);
		_btn1_1.setSelected(false);

		if(v == _btnFree)
		{
			_cropView.setMode(E_CROP_MODE.E_CROP_MODE_FREE);
			_btnFree.setSelected(true);
		}
		else if(v == _btn16_9)
		{
			_cropView.setMode(E_CROP_MODE.E_CROP_MODE_16_9);
			_btn16_9.setSelected(true);
		}
		else if(v == _btn4_6)
		{
			_cropView.setMode(E_CROP_MODE.E_CROP_MODE_4_6);
			_btn4_6.setSelected(true);
		}
		else if(v == _btn1_1)
		{
			_cropView.setMode(E_CROP_MODE.E_CROP_MODE_1_1);
			_btn1_1.setSelected(true);
		}
	}
	
	/**
	 * Prepares the overlay from the image view's current placement and crop, then clears the crop
	 * on the image; returns false in every case.
	 */
	@Override
	public boolean preProcess() 
	{
		Rect oCropRect = DataManager._edittingImage.getCropRect();
		Rect oRect = new Rect();
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)DataManager._edittingImage.getLayoutParams();
		
		oRect.left = lp.leftMargin;
		// The frame is the image view's margins and size, with its top moved up by the navigation
		// bar's height.
		oRect.top = lp.topMargin - NavigationBar.getInstance().getHeight();
		oRect.right = oRect.left + lp.width;
		oRect.bottom = oRect.top + lp.height;
		
		setFrameRect(oRect);
		
		if(oCropRect != null)
		{
			// Existing crop is in bitmap pixels; scale it back to view coordinates
			Bitmap oBmp = ((BitmapDrawable)DataManager._edittingImage.getDrawable()).getBitmap();
			// Inverse of the applyProcess scale: a 500-wide frame over a 2000-wide bitmap gives
			// 0.25, turning a stored left of 40 back into 10.
			float scale = (float)oRect.width() / (float)oBmp.getWidth();
			
			Rect ScaledRect = new Rect(
					(int)(oCropRect.left * scale),
					(int)(oCropRect.top * scale),
					(int)(oCropRect.right * scale),
					(int)(oCropRect.bottom * scale));
			
			setConvertedCropRect(ScaledRect);
		}
		else
		{
			// With no earlier crop the selection starts as the whole frame.
			_cropView.setCropRect(oRect);
		}
		
		// The image holds no crop while the overlay is open; applyProcess sets a new one on Done.
		DataManager._edittingImage.setCropRect(null);
		
		return false;
	}
	
}
