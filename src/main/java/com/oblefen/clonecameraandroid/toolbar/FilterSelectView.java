/*
 * A 3x3 grid popup that previews nine filters of one family (color, retro or special) on the image
 * being edited and applies the one that is tapped. initialize binds the nine item views, hides the
 * shared editing image and takes the filter core from DataManager. loadImages then fills every
 * cell with a center-cropped, filtered thumbnail of that image, or of its crop region when one is
 * set. A tap runs the full-size filter on a background task, then hides the grid, reports the
 * filter name to the listener and shows the editing image again. dismiss frees the items and
 * restores the editing image's visibility.
 */
package com.oblefen.clonecameraandroid.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.oblefen.clonecameraandroid.DataManager;
import com.oblefen.clonecameraandroid.PVCCCore;
import com.oblefen.clonecameraandroid.PVIndicator;
import com.oblefen.clonecameraandroid.R;
import com.oblefen.clonecameraandroid.settings.PVSettings;

public class FilterSelectView extends SubPopup {

	/**
	 * Each mode selects one loader, which fills all nine cells with filters from its own family.
	 */
	enum E_FILTER_MODE
	{
		E_FILTER_MODE_COLOR,
		E_FILTER_MODE_RETRO,
		E_FILTER_MODE_SPECIAL,
	}
	
	public interface FilterSelectViewListener
	{
		public void onFilterSelected(String filtername);
	}
	
	/**
	 * Last mode passed to loadImages. It starts at the color family.
	 */
	E_FILTER_MODE _eMode = E_FILTER_MODE.E_FILTER_MODE_COLOR;
	/**
	 * Row-major grid: filter_selected_view0..8 map to [0][0]..[2][2].
	 */
	FilterSelectViewItem _viewArray[][] = null;
	FilterSelectViewListener _listener = null;
	
	/**
	 * Filter engine shared through DataManager. Every preview call and every full-size filter call
	 * goes through it.
	 */
	PVCCCore helper = null;
	
	public FilterSelectView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
        {
        	inflater.inflate(R.layout.filter_select_view, this);
        }
        initialize();
	}

    public FilterSelectView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
        {
        	inflater.inflate(R.layout.filter_select_view, this);
        }
        initialize();
    }

    public void setOnFilterSelectViewListener(FilterSelectViewListener a_Listener)
    {
    	_listener = a_Listener;
    }
    
    @Override
    protected void initialize()
    {
    	// One listener covers all nine cells. onButtonClicked works out which filter was chosen
    	// from the tapped view's tag.
    	OnClickListener ButtonClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onButtonClicked(v);
			}
		};
		
		_viewArray = new FilterSelectViewItem[3][3];
		_viewArray[0][0] = (FilterSelectViewItem)findViewById(R.id.filter_selected_view0);
		_viewArray[0][1] = (FilterSelectViewItem)findViewById(R.id.filter_selected_view1);
		_viewArray[0][2] = (FilterSelectViewItem)findViewById(R.id.filter_selected_view2);
		_viewArray[1][0] = (FilterSelectViewItem)findViewById(R.id.filter_selected_view3);
		_viewArray[1][1] = (FilterSelectViewItem)findViewById(R.id.filter_selected_view4);
		_viewArray[1][2] = (FilterSelectViewItem)findViewById(R.id.filter_selected_view5);
		_viewArray[2][0] = (FilterSelectViewItem)findViewById(R.id.filter_selected_view6);
		_viewArray[2][1] = (FilterSelectViewItem)findViewById(R.id.filter_selected_view7);
		_viewArray[2][2] = (FilterSelectViewItem)findViewById(R.id.filter_selected_view8);
		
		// The editing image stays hidden while the grid is up. Both dismiss and a finished tap
		// make it visible again.
		DataManager._edittingImage.setVisibility(View.INVISIBLE);
		
		_viewArray[0][0].setOnClickListener(ButtonClickListener);
		_viewArray[0][1].setOnClickListener(ButtonClickListener);
		_viewArray[0][2].setOnClickListener(ButtonClickListener);
		_viewArray[1][0].setOnClickListener(ButtonClickListener);
		_viewArray[1][1].setOnClickListener(ButtonClickListener);
		_viewArray[1][2].setOnClickListener(ButtonClickListener);
		_viewArray[2][0].setOnClickListener(ButtonClickListener);
		_viewArray[2][1].setOnClickListener(ButtonClickListener);
		_viewArray[2][2].setOnClickListener(ButtonClickListener);
		
		DataManager dm = DataManager.sharedManager();
		helper = dm.cccore;
    }
    
    public E_FILTER_MODE getMode()
	{
		return _eMode;
	}
    
    public void loadImages(E_FILTER_MODE a_eMode)
    {
    	// The mode is recorded before loading, so getMode reports the family currently shown.
    	_eMode = a_eMode;
		switch (_eMode) {
		case E_FILTER_MODE_COLOR: loadColorImage();	break;
		case E_FILTER_MODE_RETRO: loadRetroImage();	break;
		case E_FILTER_MODE_SPECIAL: loadSpecialImage();	break;
		}
    }
    
    /**
     * Builds a cell-sized thumbnail by scaling the image to cover the cell and copying its
     * centered window. Example: a 900x1200 content area gives a 300x400 cell. A 1000x500 image has
     * wratio 0.3 and hratio 0.8, so height wins and the image scales to 800x400. Then xoffset
     * (800-300)/2 = 250 selects columns 250..549.
     */
    private Bitmap makeThumbnail(Bitmap image)
	{
		Rect oRect = DataManager._resultActivity.getContentAreaSize();
		
		// Each cell is one third of the content area in each direction.
		int width = (int)(oRect.width() / 3.0f);
		int height = (int)(oRect.height() / 3.0f);
		
		Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		int thumb_width, thumb_height;
		float wratio = (float)width/image.getWidth();
	    float hratio = (float)height/image.getHeight();
	    // Taking the larger ratio scales the image to cover the cell completely: one side fits
	    // exactly and the other overflows and is cropped.
	    float    ratio = Math.max(wratio, hratio);
	     
	    //compute the thumbnail's largest dimension
	    if (ratio == wratio) {
	        thumb_width = width;
	        thumb_height = (image.getHeight()*thumb_width)/image.getWidth();
	    }
	    else {
	        thumb_height = height;
	        thumb_width = (image.getWidth()*thumb_height)/image.getHeight();
	    }
	     
	    // computed the offset to center the image on the center o the canvas
	    int[] box = new int[width*height];
	   
	       /* Get the center of the source image */
	        int xoffset = (thumb_width - width)/2;
	        int yoffset = (thumb_height - height)/2;
	       
	            Bitmap resized = Bitmap.createScaledBitmap(image, thumb_width, thumb_height, false);
	            // Reads only the centered width x height window of the scaled image. The offsets
	            // cannot be negative, because the covering side is at least the cell size even
	            // after integer division.
	            resized.getPixels(box, 0, width, xoffset, yoffset, width, height);
	            thumbnail.setPixels(box, 0, width, 0, 0, width, height);
		
		return thumbnail;
	}
	
	public void loadColorImage()
	{
		// Reads the bitmap straight from the editing view's drawable, which must be a
		// BitmapDrawable for the cast to succeed.
		Bitmap oOriginalBmp = ((BitmapDrawable)DataManager._edittingImage.getDrawable()).getBitmap();
		Bitmap oBmp = oOriginalBmp;
		boolean needRecycle = false;
		
		Rect oCropRect = DataManager._edittingImage.getCropRect();
		// With a crop set, thumbnails use the crop's own region of the
		// bitmap. That copy is recycled once all nine cells are filled; the drawable's own bitmap
		// never is.
		if(oCropRect != null)
		{
			oBmp = Bitmap.createBitmap(oOriginalBmp, oCropRect.left, oCropRect.top, oCropRect.width(), oCropRect.height(), null, false);
			// createBitmap can return the source bitmap itself when the region covers the whole
			// image, so only a real copy is marked for recycling.
			needRecycle = oBmp != oOriginalBmp;
		}
		
		// A fresh thumbnail is built for every cell, so no two filters receive the same input
		// bitmap.
		Bitmap thumbnail = makeThumbnail(oBmp);
		_viewArray[0][0].setImage(helper.filterGreen(thumbnail));
		// These display names are the keys that makeFilteredImage matches, so renaming one here
		// needs the same change there.
		_viewArray[0][0].setName("Green Scale");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[0][1].setImage(helper.filterYellow(thumbnail));
		_viewArray[0][1].setName("Yellow Scale");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[0][2].setImage(helper.filterPurple(thumbnail));
		_viewArray[0][2].setName("Purple Scale");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[1][0].setImage(helper.filterCyan(thumbnail));
		_viewArray[1][0].setName("Cyan Scale");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[1][1].setImage(helper.filterBlue(thumbnail));
		_viewArray[1][1].setName("Blue Scale");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[1][2].setImage(helper.filterOrange(thumbnail));
		_viewArray[1][2].setName("Orange Scale");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[2][0].setImage(helper.filterRed(thumbnail));
		_viewArray[2][0].setName("Red Scale");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[2][1].setImage(helper.filterBlacknWhite(thumbnail));
		_viewArray[2][1].setName("Black&White");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[2][2].setImage(helper.filterSepia(thumbnail));
		_viewArray[2][2].setName("Sepia");
		
		if(needRecycle)
			oBmp.recycle();
	}
	
	/**
	 * Follows the same crop-and-thumbnail flow as loadColorImage, using the retro filters. Each
	 * call passes true for the preview, whereas makeFilteredImage passes false for the full image.
	 */
	public void loadRetroImage()
	{
		Bitmap oOriginalBmp = ((BitmapDrawable)DataManager._edittingImage.getDrawable()).getBitmap();
		Bitmap oBmp = oOriginalBmp;
		boolean needRecycle = false;
		
		Rect oCropRect = DataManager._edittingImage.getCropRect();
		if(oCropRect != null)
		{
			oBmp = Bitmap.createBitmap(oOriginalBmp, oCropRect.left, oCropRect.top, oCropRect.width(), oCropRect.height(), null, false);
			needRecycle = oBmp != oOriginalBmp;
		}
		Bitmap thumbnail = makeThumbnail(oBmp);
		_viewArray[0][0].setImage(helper.filterLomo(thumbnail,true));
		_viewArray[0][0].setName("Lomo");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[0][1].setImage(helper.filterVintage(thumbnail,true));
		_viewArray[0][1].setName("Vintage");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[0][2].setImage(helper.filterBlur(thumbnail,true));
		_viewArray[0][2].setName("Out Focus");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[1][0].setImage(helper.filterCrossProcess(thumbnail,true));
		_viewArray[1][0].setName("CrossProcess");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[1][1].setImage(helper.filterHipster(thumbnail,true));
		_viewArray[1][1].setName("Hipster");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[1][2].setImage(helper.filterTangerine(thumbnail,true));
		_viewArray[1][2].setName("Tangerine");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[2][0].setImage(helper.filterMemory(thumbnail,true));
		_viewArray[2][0].setName("Memory");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[2][1].setImage(helper.filterNeon(thumbnail,true));
		_viewArray[2][1].setName("Punch Drunk");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[2][2].setImage(helper.filterAncient(thumbnail,true));
		_viewArray[2][2].setName("Fat Old Sun");
		
		if(needRecycle)
			oBmp.recycle();
	}
	
	/**
	 * Follows the same flow again for the special family, also passing true for previews.
	 */
	public void loadSpecialImage()
	{
		Bitmap oOriginalBmp = ((BitmapDrawable)DataManager._edittingImage.getDrawable()).getBitmap();
		Bitmap oBmp = oOriginalBmp;
		boolean needRecycle = false;
		
		Rect oCropRect = DataManager._edittingImage.getCropRect();
		if(oCropRect != null)
		{
			oBmp = Bitmap.createBitmap(oOriginalBmp, oCropRect.left, oCropRect.top, oCropRect.width(), oCropRect.height(), null, false);
			needRecycle = oBmp != oOriginalBmp;
		}
		
		Bitmap thumbnail = makeThumbnail(oBmp);
		_viewArray[0][0].setImage(helper.filterColorBurn(thumbnail, true));
		_viewArray[0][0].setName("Color Burn");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[0][1].setImage(helper.filterPropaganda(thumbnail, true));
		_viewArray[0][1].setName("Propaganda");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[0][2].setImage(helper.filterNouvelle(thumbnail, true));
		_viewArray[0][2].setName("Nouvelle Vague");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[1][0].setImage(helper.filterEngagement(thumbnail, true));
		_viewArray[1][0].setName("Engagement");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[1][1].setImage(helper.filterDecadence(thumbnail, true));
		_viewArray[1][1].setName("Decadence");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[1][2].setImage(helper.filterPop(thumbnail, true));
		_viewArray[1][2].setName("Pop");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[2][0].setImage(helper.filterRefugee(thumbnail, true));
		_viewArray[2][0].setName("Refugee");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[2][1].setImage(helper.filterScifipunk(thumbnail, true));
		_viewArray[2][1].setName("Sci-fi Punk");
		
		thumbnail = makeThumbnail(oBmp);
		_viewArray[2][2].setImage(helper.filterWoodStock(thumbnail, true));
		_viewArray[2][2].setName("Wood Stock");
		
		if(needRecycle)
			oBmp.recycle();
	}
	
	/**
	 * Destroys all nine items before restoring the editing image and detaching through SubPopup.
	 */
	@Override
	public void dismiss()
	{
		for(int i = 0 ; i < 3 ; i++)
		{
			for(int j = 0 ; j < 3 ; j++)
			{
				_viewArray[i][j].destroy();
			}
		}
		DataManager._edittingImage.setVisibility(View.VISIBLE);
		super.dismiss();
	}
	
	/**
	 * Maps a display name to its filter by exact, case-sensitive comparison. An unmatched name
	 * returns null, and a null name throws NullPointerException at the first compareTo.
	 */
	public Bitmap makeFilteredImage(Bitmap a_Bitmap,String a_filterName)
	{
		Bitmap ret = null;
		
		if(a_filterName.compareTo("Green Scale")==0)
		{
			ret = helper.filterGreen(a_Bitmap);
		}
		else if(a_filterName.compareTo("Yellow Scale")==0)
		{
			ret = helper.filterYellow(a_Bitmap);
		}
		else if(a_filterName.compareTo("Purple Scale")==0)
		{
			ret = helper.filterPurple(a_Bitmap);
		}
		else if(a_filterName.compareTo("Cyan Scale")==0)
		{
			ret = helper.filterCyan(a_Bitmap);
		}
		else if(a_filterName.compareTo("Blue Scale")==0)
		{
			ret = helper.filterBlue(a_Bitmap);
		}
		else if(a_filterName.compareTo("Orange Scale")==0)
		{
			ret = helper.filterOrange(a_Bitmap);
		}
		else if(a_filterName.compareTo("Red Scale")==0)
		{
			ret = helper.filterRed(a_Bitmap);
		}
		else if(a_filterName.compareTo("Black&White")==0)
		{
			ret = helper.filterBlacknWhite(a_Bitmap);
		}
		else if(a_filterName.compareTo("Sepia")==0)
		{
			ret = helper.filterSepia(a_Bitmap);
		}
		else if(a_filterName.compareTo("Lomo")==0)
		{
			ret = helper.filterLomo(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Vintage")==0)
		{
			ret = helper.filterVintage(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Out Focus")==0)
		{
			ret = helper.filterBlur(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("CrossProcess")==0)
		{
			ret = helper.filterCrossProcess(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Hipster")==0)
		{
			ret = helper.filterHipster(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Tangerine")==0)
		{
			ret = helper.filterTangerine(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Memory")==0)
		{
			ret = helper.filterMemory(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Punch Drunk")==0)
		{
			// Here the display name differs from the core call: "Punch Drunk" runs filterNeon, and
			// "Fat Old Sun" below runs filterAncient.
			ret = helper.filterNeon(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Fat Old Sun")==0)
		{
			ret = helper.filterAncient(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Color Burn")==0)
		{
			ret = helper.filterColorBurn(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Propaganda")==0)
		{
			ret = helper.filterPropaganda(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Nouvelle Vague")==0)
		{
			ret = helper.filterNouvelle(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Engagement")==0)
		{
			ret = helper.filterEngagement(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Decadence")==0)
		{
			ret = helper.filterDecadence(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Pop")==0)
		{
			ret = helper.filterPop(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Refugee")==0)
		{
			ret = helper.filterRefugee(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Sci-fi Punk")==0)
		{
			ret = helper.filterScifipunk(a_Bitmap,false);
		}
		else if(a_filterName.compareTo("Wood Stock")==0)
		{
			ret = helper.filterWoodStock(a_Bitmap,false);
		}
		
		return ret;
	}
	
	private void onButtonClicked(final View v)
	{
		final View btn = v;
		
		// The busy indicator starts on the UI thread over the result container before the
		// filtering moves off that thread.
		PVIndicator.getInstance(_context).startAnimation(DataManager._resultActivity._container);
		new AsyncTask<Integer, Integer, Integer>(){

			Bitmap oFilteredBitmap = null;
			String filterName = null;
			
			@Override
			protected Integer doInBackground(Integer ...params)
			{
				// Filters the full, uncropped editing bitmap, not the crop region used for the
				// previews.
				Bitmap oBmp = ((BitmapDrawable)DataManager._edittingImage.getDrawable()).getBitmap();
				// The filter name comes from the tapped item's tag, so a tag that matches none of
				// makeFilteredImage's names produces null.
				filterName = (String) btn.getTag();
				// The analytics event is sent only when the PVSettings flag is on, and its label
				// includes the filter name.
				if(PVSettings.B_GOOLGE_ALNALYTICS_ON)
				{
					EasyTracker g_tracker = EasyTracker.getTracker();
					g_tracker.sendEvent("result_action", "edit", "sub_tool_filter_"+filterName, (long)0);
				}
				oFilteredBitmap = makeFilteredImage(oBmp, filterName);
				return 0;
			}
			
			@Override
			protected void onPostExecute(Integer result){
				// onPostExecute runs on the UI thread, so visibility and the indicator can be
				// changed here. The grid is hidden rather than removed from its parent.
				setVisibility(View.INVISIBLE);
				// The listener receives only the filter name.
				if(_listener != null)
					_listener.onFilterSelected(filterName);
				DataManager._edittingImage.setVisibility(View.VISIBLE);
				PVIndicator.getInstance(_context).stopAnimation();
			}
			
		}.execute(0);
	}
}
