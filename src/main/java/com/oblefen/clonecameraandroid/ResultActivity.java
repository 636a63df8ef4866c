/*
 * Shows the result image fitted between the navigation bar and the toolbar, and lets the user edit
 * it, open sharing, or leave after confirming. The image comes from the DataManager singleton.
 * Entering edit mode stores the shown bitmap as cccore's ORIGINAL backup and overlays an
 * EdittingImageView, which is also published through a static DataManager field. Navigation bar
 * callbacks then show either the edited, possibly cropped bitmap or one rebuilt from that backup,
 * and switch edit mode off. Container touches go to the text box when one is set, and both image
 * views use the same fit-and-centre computation.
 */
package com.oblefen.clonecameraandroid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.oblefen.admanager.ADManager;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBar;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBarListener;
import com.oblefen.clonecameraandroid.popup.PopupDialog;
import com.oblefen.clonecameraandroid.popup.PopupDialogListener;
import com.oblefen.clonecameraandroid.settings.PVSettings;
import com.oblefen.clonecameraandroid.toolbar.ShareMenu;
import com.oblefen.clonecameraandroid.toolbar.Share_TextNImage;
import com.oblefen.clonecameraandroid.toolbar.SubPopup;
import com.oblefen.clonecameraandroid.toolbar.SubToolbar;
import com.oblefen.clonecameraandroid.toolbar.TextBox;
import com.oblefen.clonecameraandroid.toolbar.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Registers itself as the navigation bar observer and the container touch listener in initialize;
 * onDestroy removes the observer link again.
 */
public class ResultActivity extends Activity
	implements NavigationBarListener, View.OnTouchListener, PVProgress.PVProgressInterface, MediaScannerConnection.MediaScannerConnectionClient
{
	/**********************************************
	* definitions
	**********************************************/

	public final int		DP_NAVIGATION_HEIGHT						= 46;
	/**
	 * These heights are in dp; getFittingAreaSize and getContentAreaSize convert them with
	 * DataManager.dpToPx before subtracting them from the container height.
	 */
	public final int		DP_TOOLBAR_HEIGHT							= 57;
	public final int		DP_SUBTOOLBAR_HEIGHT						= 57;
	public final int		DP_SUBTOOLBAR_MARGIN_BOTTOM					= 60;
	static final int		FITTING_AREA_MARGIN							= 25; // pixel
	public enum E_SAVE_MSG
	{
		E_SAVE_MSG_SUCCESS, E_SAVE_MSG_FAIL
	}
	/**********************************************
	* variables
	**********************************************/

	boolean				_isFirstInitialize;
	private DataManager	_pData						
		= DataManager.sharedManager();
	TouchImageView		_ImageViewOriginal			= null;		// Imageview to display original image
	public EdittingImageView	_ImageViewEditing			= null;		// Imageview to edit image
	NavigationBar		_Navibar					= null;
	public Toolbar		_Toolbar					= null;
	public FrameLayout	_container					= null;

	public static enum E_FIT_MODE
	{
		E_FIT_MODE_WIDTH,	// Image will be scaled by view's width
		E_FIT_MODE_HEIGHT,	// Image will be scaled by view's height
		E_FIT_MODE_AUTO		// Image will be scaled fit to view
	}  
	
	
	/**
	 * Gesture state for the text box: onTouch sets ZOOM when a second finger lands and NONE when
	 * one lifts, and ACTION_MOVE chooses pinch or drag from it.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	
	// Remember some things for zooming
	int posX1 = 0;
	int posX2 = 0;
	int posY1 = 0;
	int posY2 = 0;
	float oldDist = 1.0f;
	float newDist = 1.0f;
	
	
	//Text
	public TextBox _textBox = null;
	
	//SNS 공유기능
	ImageButton _btn_Share = null;
	ShareMenu _shareMenu= null;
	/**
	 * Non-null while a confirmation popup opened here is showing; onBackPressed closes it only
	 * when no share menu is attached.
	 */
	PopupDialog _popup = null;
	
	@Override
	public void onStart()
	{
		super.onStart();
		// onCreate sets the flag just before the first onStart, so the interstitial is skipped on
		// launch and shown on every later start of this instance.
		if( !_isFirstInitialize )
				// second time or later with _isFirstInitialize
			ADManager.getInstance().showInterstitial(this);
		_isFirstInitialize = false;
		if(PVSettings.B_GOOLGE_ALNALYTICS_ON )
			EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if(PVSettings.B_GOOLGE_ALNALYTICS_ON )
			EasyTracker.getInstance().activityStop(this);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_isFirstInitialize = true;
		setContentView(R.layout.result_activity);
		// Hardware acceleration is requested only from API 11 on, where the flag exists.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		initialize();
	}
	public Bitmap getResultBitmapImage(){
		// Throws a ClassCastException if the original view's drawable is not a BitmapDrawable.
		Bitmap bmp = ((BitmapDrawable) _ImageViewOriginal.getDrawable()).getBitmap();
		return bmp;
	}
	protected void initialize()
	{
		// Publishes this activity through a static DataManager field so code outside this class
		// can reach it.
		DataManager._resultActivity = this;
		
		_ImageViewOriginal		= (TouchImageView)findViewById(R.id.result_originalImage);
		// The bitmap must be in place before the layout callback below runs, because
		// adjustOriginalViewSize reads the image size from this view.
		_ImageViewOriginal.setImageBitmap(_pData.getResultImage());
	
		_Navibar				= (NavigationBar)findViewById(R.id.view_navigationbar);
		_Navibar.setMode(NavigationBar.E_MODE.E_MODE_RESULT_NORMAL);
		_Navibar.addObserver(this);
		
		_Toolbar				= (Toolbar)findViewById(R.id.result_toolbar);
		_container				= (FrameLayout)findViewById(R.id.result_container);
		_container.setOnTouchListener(this);
		
		_Toolbar.show();
		// Sizes are only valid after the first layout pass, so the fit runs in a global layout
		// callback that unregisters itself and leaves later passes alone.
		_ImageViewOriginal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    
		    	 adjustOriginalViewSize(E_FIT_MODE.E_FIT_MODE_AUTO);
			     ResultActivity.this._ImageViewOriginal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    }
		});
		
		
	
	}

	@Override
	public void onBackPressed()
	{
		// Handled in priority order. First, any open share popups are dismissed. Then an attached
		// share menu is removed; otherwise an open confirmation popup is closed; otherwise,
		// outside edit mode, a confirmation for MaskView is shown, and in edit mode the navigation
		// bar's left button is triggered. Dismissing share popups does not skip the share-menu
		// check, so one press can do both. super.onBackPressed is never called, so the back key
		// never finishes the activity by itself.
		boolean bClosedSharePopup = false;
		for(int i=0; i< _container.getChildCount(); i++) {
			View v= _container.getChildAt(i);
			if(v instanceof Share_TextNImage) {
				((SubPopup)v).dismiss();
				bClosedSharePopup = true;
			}
		}
		if(_shareMenu != null && _shareMenu.getParent() !=null) {
			_container.removeView(_shareMenu);
		} else if(_popup != null) {
			_popup.dismiss();
			_popup = null;
		} else if(bClosedSharePopup) {
			// Closing the share popup was this press's step.
		} else {
			if(_ImageViewEditing == null) {
				// Full-size layout params make the popup cover the whole container.
				_popup =  new PopupDialog(this);
				_popup.setText(this.getResources().getString(R.string.RESULT_BACK_TEXT), 
						this.getResources().getString(R.string.RESULT_BACK_TITLE));
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				_container.addView(_popup, lp);
				_popup.setListener(new PopupDialogListener() {
					
					@Override
					public void onYesBtnClicked(View a_oSender) {
						// Drops the result bitmap from both the view and DataManager before
						// MaskView starts and this activity finishes.
						ResultActivity.this.releaseResources();
						Intent intent = new Intent(ResultActivity.this, MaskView.class);
						ResultActivity.this.startActivity(intent);
						ResultActivity.this.finish();
					}
					
					@Override
					public void onNoBtnClicked(View a_oSender) {
						ResultActivity.this._popup.dismiss();
						ResultActivity.this._popup = null;
					}
				});
			} else {
				NavigationBar.getInstance().performLeftButton();
			}
		}
	}
	private void releaseResources(){
		// The view lets go of the bitmap before DataManager does, so afterwards neither holds it
		// and System.gc can ask for it to be collected.
		_ImageViewOriginal.setImageBitmap(null);
		_pData.clearResultImage();
		System.gc();
	}
	@Override
	protected void onDestroy()
	{
		releaseResources();
		NavigationBar oNB =  (NavigationBar)findViewById(R.id.view_navigationbar);
		// Matches addObserver in initialize so the navigation bar stops calling back into a
		// destroyed activity.
		oNB.removeObserver(this);
		
		//메모리 반환
		DataManager.sharedManager().cccore.setBackupImage(null, PVCCCore.E_CCCORE_BACKUP.E_CCCORE_BACKUP_ORIGINAL);
		DataManager.sharedManager().cccore.setBackupImage(null, PVCCCore.E_CCCORE_BACKUP.E_CCCORE_BACKUP_FILTER);
		
		// Hands the whole content view tree to DataManager.unBindResources, then asks for a
		// collection before the base class tears down.
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
	    DataManager.unBindResources(rootView);
		System.gc();
		super.onDestroy();
	}



	@Override
	public boolean onNavigationBtnClicked(NavigationBar.E_NAVIGATION_BAR_BTN a_eButton)
	{
		switch(a_eButton)
		{
		case E_NAVIGATION_BAR_BTN_BACK:
			// Yes releases the result image and goes to MainActivity; no only closes the popup.
			_popup = new PopupDialog(this);
			_popup.setText(getResources().getString(R.string.RETAKE_POPUP_TEXT), 
					getResources().getString(R.string.RETAKE_POPUP_TITLE));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			_container.addView(_popup, lp);
			_popup.setListener(new PopupDialogListener() {
				
				@Override
				public void onYesBtnClicked(View a_oSender) {
					ResultActivity.this.releaseResources();
					
					Intent intent = new Intent(ResultActivity.this, MainActivity.class);
					ResultActivity.this.startActivity(intent);
					ResultActivity.this.finish();
				}
				
				@Override
				public void onNoBtnClicked(View a_oSender) {
					ResultActivity.this._popup.dismiss();
					ResultActivity.this._popup = null;
				}
			});
			break;
		case E_NAVIGATION_BAR_BTN_DONE:
			// DONE needs edit mode to be on, because it dereferences _ImageViewEditing without a
			// check.
			if(_ImageViewEditing._filterName !=null 
					&& PVSettings.B_GOOLGE_ALNALYTICS_ON) {
				EasyTracker.getTracker().sendEvent(
						"result_action", 
						"done",
						"sub_tool_filter" + _ImageViewEditing._filterName, 
						(long)0);
			}
			Bitmap oEdittedBmp = ((BitmapDrawable) _ImageViewEditing.getDrawable()).getBitmap();
			Bitmap oBmp = oEdittedBmp;
			// With a crop rect the edited bitmap is cut to it; for example, a 1000x800 bitmap with
			// crop rect (100,50)-(600,450) gives a new 500x400 bitmap.
			Rect oCropRect = _ImageViewEditing.getCropRect();
			if(oCropRect != null) {
				oBmp = Bitmap.createBitmap(oEdittedBmp, oCropRect.left, oCropRect.top,
						oCropRect.width(), oCropRect.height(), null, false);
				// The view drops the edited bitmap before it is recycled, so it never draws a
				// recycled bitmap.
				_ImageViewEditing.setImageBitmap(null);
				// An immutable bitmap cropped whole comes back as itself and is kept.
				if(oBmp != oEdittedBmp)
					oEdittedBmp.recycle();
				
			}
			// setEditMode(false) then removes the editing view and refits the original view to
			// this bitmap's size.
			_ImageViewOriginal.setImageBitmap(oBmp);
			
			setEditMode(false);
			break;
		case E_NAVIGATION_BAR_BTN_EDIT:
			// The share menu is built once and reused; later presses add the same instance again.
			if(_shareMenu == null) {
				if(PVSettings.B_GOOLGE_ALNALYTICS_ON) {
					EasyTracker.getTracker().sendEvent(
							"result_action", 
							"share", 
							"share", 
							(long)0);
				}
				_shareMenu = new ShareMenu(this);
			}
			_container.addView(_shareMenu);
			break;
		case E_NAVIGATION_BAR_BTN_CANCEL:
			
			// CANCEL discards the edited bitmap: it is detached and recycled. A new ARGB_8888
			// bitmap of the backup's size is then filled from the ORIGINAL backup stored on
			// entering edit mode and shown in the original view.
			BitmapDrawable edittingBmp = ((BitmapDrawable) _ImageViewEditing.getDrawable());
			if(edittingBmp != null) {
				_ImageViewEditing.setImageBitmap(null);
				edittingBmp.getBitmap().recycle();
			}
			PVCCCore ccCore = DataManager.sharedManager().cccore;
			Point oSize = ccCore.getBackupSize(PVCCCore.E_CCCORE_BACKUP.E_CCCORE_BACKUP_ORIGINAL);
			Bitmap oNewBitmap = Bitmap.createBitmap(oSize.x, oSize.y, Bitmap.Config.ARGB_8888);
			ccCore.getBackupImage(oNewBitmap, PVCCCore.E_CCCORE_BACKUP.E_CCCORE_BACKUP_ORIGINAL);
			_ImageViewOriginal.setImageBitmap(oNewBitmap);
			setEditMode(false);
			
			break;
		
		default:
			break;
		}
		
		// The result is false for every button.
		return false;
	}
	
	/**
	 * Writes a PNG under CloneCamera on external storage and reports failure by returning the
	 * caught exception instead of throwing; null means the file was written and closed. If close
	 * fails, that IOException replaces any earlier one.
	 */
	public Exception SaveImagefile(Bitmap a_Bitmap)
	{
		Calendar		oCal = Calendar.getInstance();
		File DirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CloneCamera/");
		// Parts are neither zero-padded nor separated, and Calendar.MONTH counts from 0. So 2
		// March 2014 09:05:07 gives "201422957.png"; a name already taken gets a counter, as in
		// "201422957_1.png", so no earlier picture is overwritten.
		String strName = String.valueOf(oCal.get(Calendar.YEAR)) + 
									  String.valueOf(oCal.get(Calendar.MONTH)) + 
									  String.valueOf(oCal.get(Calendar.DATE)) + 
									  String.valueOf(oCal.get(Calendar.HOUR_OF_DAY)) + 
									  String.valueOf(oCal.get(Calendar.MINUTE)) + 
									  String.valueOf(oCal.get(Calendar.SECOND));
		File filePath = new File(DirPath, strName + ".png");
		OutputStream out = null;
		Exception oException = null;

		try
		{
			// mkdir creates only the last directory level and its result is ignored, so an
			// existing folder is fine; if the folder is missing, createNewFile throws and that
			// exception is returned.
			DirPath.mkdir();
			// createNewFile returns false when the name exists, so the loop tries _1, _2 and so on
			// until a file is created, which also reserves the name before writing.
			for(int n = 1; !filePath.createNewFile(); n++)
				filePath = new File(DirPath, strName + "_" + n + ".png");
			out = new FileOutputStream(filePath);
			// The quality value has no effect on PNG, which is lossless.
			a_Bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (Exception e)
		{
			oException = e;
		}
		finally
		{
			try
			{
				if(out != null)
					out.close();
			}
			catch (IOException e)
			{
				oException = e;
			}
		}
		return oException;
	}
	
	MediaScannerConnection	_mediaConnector			= null;
	private void startScan()
	{
		if(_mediaConnector != null)
			_mediaConnector.disconnect();
		_mediaConnector = new MediaScannerConnection(this, this);
		_mediaConnector.connect();
	}
	@Override
	public void onMediaScannerConnected()
	{
		try
		{
			_mediaConnector.scanFile("file://" + Environment.getExternalStorageDirectory().getAbsolutePath(), "image/*");
		}
		catch (IllegalStateException e) { }
		
	}
	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		_mediaConnector.disconnect();
		
	}

	/**
	 * Gives the pixel area an image may fill. It lies below the navigation bar's layout height and
	 * above the toolbar, with extra space for an open sub-toolbar, and is inset by
	 * FITTING_AREA_MARGIN on every side. Example: a container 800 tall and a bar 480 wide and 69
	 * high, with the toolbar shown and no sub-toolbar, at 57 dp = 85.5 px, give bottom (int)(800 -
	 * 85.5) = 714, so the result is left 25, top 94, right 455, bottom 689.
	 */
	public Rect getFittingAreaSize()
	{
		Resources res		= getResources();
		ViewGroup container = (ViewGroup)_Navibar.getParent();
		Rect oRect = new Rect();
		FrameLayout.LayoutParams nlp = (FrameLayout.LayoutParams)_Navibar.getLayoutParams();
		
		oRect.left				= 0; 
		oRect.right				= _Navibar.getMeasuredWidth();
		oRect.top				= nlp.height;
		if(_Toolbar.isShown())
		{
			SubToolbar oSubToolbar = _Toolbar.getCurSubToolbar();
			if(oSubToolbar != null)
				oRect.bottom	= (int)(container.getHeight() - DataManager.dpToPx(DP_TOOLBAR_HEIGHT, res) - DataManager.dpToPx(DP_SUBTOOLBAR_MARGIN_BOTTOM, res));
			else oRect.bottom	= (int)(container.getHeight() - DataManager.dpToPx(DP_TOOLBAR_HEIGHT, res));
		
		}
		else oRect.bottom		= container.getHeight();

		
		oRect.left			   += FITTING_AREA_MARGIN;
		oRect.right			   -= FITTING_AREA_MARGIN;
		oRect.bottom		   -= FITTING_AREA_MARGIN;
		oRect.top			   += FITTING_AREA_MARGIN;
		return oRect;
	}
	
	/**
	 * Same bounds as getFittingAreaSize but without the inset. The top comes from
	 * DP_NAVIGATION_HEIGHT instead of the bar's layout params, and the width from getWidth instead
	 * of the measured width.
	 */
	public Rect getContentAreaSize()
	{
		Resources res		= getResources();
		ViewGroup container = (ViewGroup)_Navibar.getParent();
		Rect oRect = new Rect();
		
		oRect.left				= 0; 
		oRect.right				= _Navibar.getWidth();
		oRect.top				= (int)DataManager.dpToPx(DP_NAVIGATION_HEIGHT, res);
		if(_Toolbar.isShown())
		{
			SubToolbar oSubToolbar = _Toolbar.getCurSubToolbar();
			if(oSubToolbar != null)
				oRect.bottom	= (int)(container.getHeight() - DataManager.dpToPx(DP_TOOLBAR_HEIGHT, res) - DataManager.dpToPx(DP_SUBTOOLBAR_MARGIN_BOTTOM, res));
			else oRect.bottom	= (int)(container.getHeight() - DataManager.dpToPx(DP_TOOLBAR_HEIGHT, res));
		
		}
		else oRect.bottom		= container.getHeight();

		return oRect;
	}
	/**
	 * Scales the original bitmap into the fitting area and centres it with margins; AUTO takes the
	 * smaller scale so the whole image fits. Example: the area (25,94)-(455,689) is 430x595, so a
	 * 1000x1000 bitmap gives scales 0.43 and 0.595. AUTO picks 0.43, making the view 430x430 with
	 * leftMargin 215-215+25 = 25 and topMargin 297-215+94 = 176.
	 */
	public void adjustOriginalViewSize(E_FIT_MODE a_eMode)
	{
		Rect oRect = getFittingAreaSize();

		Bitmap oBmp = ((BitmapDrawable) _ImageViewOriginal.getDrawable()).getBitmap();
		Rect oImgRect = new Rect();
		oImgRect.right = oBmp.getWidth();
		oImgRect.bottom = oBmp.getHeight();

		float fWidthScale	= (float)oRect.width() / (float)oImgRect.width();
		float fHeightScale	= (float)oRect.height() / (float)oImgRect.height();
		float fScale		= fWidthScale;

		if(a_eMode == E_FIT_MODE.E_FIT_MODE_HEIGHT)
			fScale			= fHeightScale;
		else if(a_eMode == E_FIT_MODE.E_FIT_MODE_AUTO)
		{
			if(fWidthScale > fHeightScale)
				fScale		= fHeightScale;
			else
				fScale		= fWidthScale;
		}
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)_ImageViewOriginal.getLayoutParams();
		lp.height	= (int)((float)oImgRect.height() * fScale);
		lp.width	= (int)((float)oImgRect.width() * fScale);
		// With TOP gravity in the frame layout, the left and top margins alone decide where the
		// view sits.
		lp.gravity	= Gravity.TOP;
		lp.leftMargin	= oRect.width()/2 - lp.width/2 + oRect.left;
		lp.topMargin	= oRect.height()/2 - lp.height/2 + oRect.top;

		_ImageViewOriginal.setLayoutParams(lp);
	}

	/**
	 * Same fit as adjustOriginalViewSize for the editing view. It sizes by the crop rect when one
	 * exists and ignoreCropRect is false, and by the whole bitmap otherwise.
	 */
	public void adjustEdittingViewSize(E_FIT_MODE a_eMode, boolean ignoreCropRect)
	{
		Rect oRect = getFittingAreaSize();

		Bitmap oBmp = ((BitmapDrawable) _ImageViewEditing.getDrawable()).getBitmap();

		Rect oImgRect = new Rect();
		Rect oCropRect = _ImageViewEditing.getCropRect();
		if(oCropRect !=null && !ignoreCropRect) {
			oImgRect.right = oCropRect.width();
			oImgRect.bottom = oCropRect.height();
		}	else {
			oImgRect.right = oBmp.getWidth();
			oImgRect.bottom = oBmp.getHeight();
		}
		
		float fWidthScale	= (float)oRect.width() / (float)oImgRect.width();
		float fHeightScale	= (float)oRect.height() / (float)oImgRect.height();
		float fScale		= fWidthScale;

		if(a_eMode == E_FIT_MODE.E_FIT_MODE_HEIGHT)
			fScale			= fHeightScale;
		else if(a_eMode == E_FIT_MODE.E_FIT_MODE_AUTO)
		{
			if(fWidthScale > fHeightScale)
				fScale		= fHeightScale;
			else
				fScale		= fWidthScale;
		}
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) _ImageViewEditing.getLayoutParams();
		// Creates params when the view has none, so the sizes below always have somewhere to go.
		if(lp==null){
			lp = new FrameLayout.LayoutParams(0,0);
		}
		lp.height	= (int)((float)oImgRect.height() * fScale);
		lp.width	= (int)((float)oImgRect.width() * fScale);
		lp.leftMargin	= oRect.width()/2 - lp.width/2 + oRect.left;
		lp.topMargin	= oRect.height()/2 - lp.height/2 + oRect.top;

		lp.gravity	= Gravity.TOP;
		_ImageViewEditing.setLayoutParams(lp);
	}
	/**
	 * Turning edit mode on builds the editing view only the first time. Its bitmap is the original
	 * view's bitmap, stored as cccore's ORIGINAL backup that CANCEL restores from. Turning it off
	 * does nothing unless editing is active; otherwise it removes the editing view, clears the
	 * static reference and refits the original view.
	 */
	public void setEditMode(boolean a_bEnable)
	{
		if(a_bEnable == true)
		{
			if(PVSettings.B_GOOLGE_ALNALYTICS_ON  ) {
				EasyTracker.getTracker().sendEvent(
					"result_action", 
					"edit", 
					"edit_mode_on", 
					(long)0);
			}
			ViewGroup parent = (ViewGroup)_ImageViewOriginal.getParent();
			if(_ImageViewEditing == null)
			{
				_ImageViewEditing = new EdittingImageView(this);
				DataManager._edittingImage = _ImageViewEditing;
				Bitmap bmp = ((BitmapDrawable)_ImageViewOriginal.getDrawable()).getBitmap();
				DataManager.sharedManager().cccore.setBackupImage(bmp, PVCCCore.E_CCCORE_BACKUP.E_CCCORE_BACKUP_ORIGINAL);
				_ImageViewEditing.setImageBitmap(bmp);
				parent.addView(_ImageViewEditing);
			}
			_Toolbar.show();
			// INVISIBLE rather than GONE keeps the original view in the layout while the
			// later-added editing view is drawn over it.
			_ImageViewOriginal.setVisibility(View.INVISIBLE);
			adjustEdittingViewSize(E_FIT_MODE.E_FIT_MODE_AUTO, false);
			_Navibar.setMode(NavigationBar.E_MODE.E_MODE_RESULT_EDIT);
		}
		else
		{
			if(_ImageViewEditing != null)
			{
				if(PVSettings.B_GOOLGE_ALNALYTICS_ON  ) {
					EasyTracker.getTracker().sendEvent(
							"result_action", 
							"edit", 
							"edit_mode_off", 
							(long)1);
				}
				// Resetting the original view's matrix drops any transform it had before the refit
				// below.
				_ImageViewOriginal.matrix.reset();
				ViewGroup parent = (ViewGroup)_ImageViewEditing.getParent();
				parent.removeView(_ImageViewEditing);
				_ImageViewEditing = null;
				_Toolbar.dismissAllSubViews();
				DataManager._edittingImage = null;
				_ImageViewOriginal.setVisibility(View.VISIBLE);
				adjustOriginalViewSize(E_FIT_MODE.E_FIT_MODE_AUTO);
				_Navibar.setMode(NavigationBar.E_MODE.E_MODE_RESULT_NORMAL);
			}
		}
			
	}

	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}
	/**
	 * Acts only on the first SubToolbar child of the container, and returns true whenever one
	 * exists, whether or not any popup was open.
	 */
	private boolean closeSubPopups()
	{
		int cnt = _container.getChildCount();
		boolean result = false;
		for(int i=0; i<cnt; i++) {
			View oToolbar = _container.getChildAt(i);
			if(oToolbar instanceof SubToolbar) {
				((SubToolbar) oToolbar).closeAllSubPopup();
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Without a text box, the event goes to the activity's onTouchEvent and that result is
		// returned. With one, each action is first routed to the text box and then onTouchEvent is
		// also called.
		boolean result =true;
		if(_textBox ==null) {
			result = super.onTouchEvent(event);
		} else {
			int act = event.getAction();
			// ACTION_MASK strips the pointer index from the action, so any extra finger going down
			// or up matches the POINTER cases.
			switch(act & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				_textBox.onTouchDown(event);
				break;

			// POINTER가 2개 눌렸을 때 (최초 이벤트 후, 추가)
			case MotionEvent.ACTION_POINTER_DOWN:
	
				_textBox.onPintchStart(event);
	
				float fX0 = event.getX(0);
				float fY0 = event.getY(0);
				float fX1 = event.getX(1);
				float fY1 = event.getY(1);
	
				// atan2 of the vector from pointer 0 to pointer 1 gives degrees in -180..180;
				// pointers at (100,100) and (200,200) give 45, and swapping them gives -135.
				double rad = Math.atan2(fY1 - fY0, fX1 - fX0);
				float angle = (float)Math.toDegrees(rad);
				
				_textBox.onRotationStart(angle);
				mode = ZOOM;
	
				break;
	
			// 한 POINTER가 땠 때 (아직 눌린 POINTER가 있음)
			case MotionEvent.ACTION_POINTER_UP:
				_textBox.onPintchEnd(event);
	
				// The lifting pointer is still part of an ACTION_POINTER_UP event, so indices 0
				// and 1 are both valid here.
				fX0 = event.getX(0);
				fY0 = event.getY(0);
				fX1 = event.getX(1);
				fY1 = event.getY(1);
				rad = Math.atan2(fY1 - fY0, fX1 - fX0);
				angle = (float)Math.toDegrees(rad);
				_textBox.onRotationEnd(angle);
				mode = NONE;
				break;
	
			// 최초,마지막 POINTER가 땠 때, 
			case MotionEvent.ACTION_UP:
				// While a SubToolbar is present, lifting the last finger only closes its popups;
				// the text box gets no touch end and true is returned without calling
				// onTouchEvent.
				if(!closeSubPopups())
					_textBox.onTouchEnd(event);
				else
					return result;
				break;
	
			case MotionEvent.ACTION_MOVE:
				// After a second finger has landed, moves pinch and rotate the text box; otherwise
				// they drag it.
				if(mode == ZOOM ) {
					_textBox.onPintchDetected(event);
					fX0 = event.getX(0);
					fY0 = event.getY(0);
					fX1 = event.getX(1);
					fY1 = event.getY(1);
					rad = Math.atan2(fY1 - fY0, fX1 - fX0);
					angle = (float)Math.toDegrees(rad);
					_textBox.onRotation(angle);
				} else {
					 _textBox.onTouchMove(event);
				}
				break;
				
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public void progressDidFinished(PVProgress a_oSender) {
		// Closes only the progress view that reported finishing.
		Log.i("ResultView", "progress finished");
		a_oSender.dismissProgress();
	}
	
}
