/*
 * Holds the app-wide state behind a lazily created singleton plus static fields. That state is the
 * stored settings in SharedPreferences, the shots the camera screen fills and the mask screen
 * reads, the result bitmap the mask screen sets, the image core with its backups, and the window
 * metrics. initPreference must run before any setting getter or setter, since _pref stays null
 * until then. The shots are owned here: clearTakenImages recycles them, so views showing them must
 * be unbound first, as MaskView's Retake does with unBindResources.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shared state of the app: the stored settings, the shots taken on the camera screen, the result
 * image made on the mask screen and the image core.
 */
public class DataManager {

	public static class FontItem
	{
		public Typeface _type = null;
	}

	static final String PREF_NAME = "CloneCamera";
	static final String PREF_GRID = "grid";
	static final String PREF_SOUND = "sound";
	static final String PREF_GUIDE = "guide";
	static final String PREF_OPTMZ_RESOLUTION = "optmz_resolution";
	static final String PREF_UNLOCKED_TUTORIAL = "unlocked_tutorial";

	private static DataManager instance = null;

	public static ResultActivity _resultActivity = null;
	public static EdittingImageView _edittingImage = null;
	/**
	 * Display density, set by initPreference and 1.0 before that; for example 3.0 on an xxhdpi
	 * screen.
	 */
	public static float scaleFactor = 1.0f;
	public static ArrayList<FontItem> _fontItems = new ArrayList<FontItem>();

	/**
	 * Window size in pixels, 0 until set; CameraView compares picture widths against the width.
	 */
	static int _winWidth = 0;
	static int _winHeight = 0;

	public PVCCCore cccore = new PVCCCore();

	SharedPreferences _pref = null;
	ArrayList<Bitmap> _takenImages = new ArrayList<Bitmap>();
	Bitmap _resultImage = null;

	/**
	 * Creates the one instance on first call; every screen then shares it, its shot list and its
	 * core.
	 */
	public static DataManager sharedManager()
	{
		if(instance == null)
		{
			instance = new DataManager();
		}
		return instance;
	}

	private DataManager()
	{
	}

	public static void setWinWidth(int a_nWidth)
	{
		_winWidth = a_nWidth;
	}

	public static void setWinHeight(int a_nHeight)
	{
		_winHeight = a_nHeight;
	}

	public static int getWinWidth()
	{
		return _winWidth;
	}

	public static float dpToPx(float a_fDp, Resources a_oRes)
	{
		// Converts dp to pixels with the display density; for example, 30 dp at density 3.0 gives
		// 90 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, a_fDp, a_oRes.getDisplayMetrics());
	}

	/**
	 * Detaches the drawables of the view and of every view under it, so the views can be freed.
	 * Bitmaps are shared between views and are never recycled here.
	 */
	public static void unBindResources(View a_oView)
	{
		if(a_oView == null)
			return;

		Drawable oBackground = a_oView.getBackground();
		if(oBackground != null)
		{
			// Clearing the callback leaves the drawable with no reference back to the view.
			oBackground.setCallback(null);
			a_oView.setBackground(null);
		}

		if(a_oView instanceof ImageView)
		{
			((ImageView)a_oView).setImageDrawable(null);
		}
		else if(a_oView instanceof ViewGroup)
		{
			ViewGroup oGroup = (ViewGroup)a_oView;
			for(int i = 0; i < oGroup.getChildCount(); i++)
			{
				// Walks depth-first through every child, so a whole screen can be released with
				// its root view.
				unBindResources(oGroup.getChildAt(i));
			}
		}
	}

	public void initPreference(Context a_oContext)
	{
		_pref = a_oContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		scaleFactor = a_oContext.getResources().getDisplayMetrics().density;

		// _fontItems is static, so repeated calls add the font only once per process.
		if(_fontItems.isEmpty())
		{
			FontItem oItem = new FontItem();
			oItem._type = Typeface.createFromAsset(a_oContext.getAssets(), "DINEngschriftStd.otf");
			_fontItems.add(oItem);
		}
	}

	/**
	 * Drops the shots, the result image and the core's backups.
	 */
	public void clearMemory()
	{
		clearTakenImages();
		clearResultImage();
		cccore.setBackupImage(null, PVCCCore.E_CCCORE_BACKUP.E_CCCORE_BACKUP_ORIGINAL);
		cccore.setBackupImage(null, PVCCCore.E_CCCORE_BACKUP.E_CCCORE_BACKUP_FILTER);
		cccore.setBackupImage(null, PVCCCore.E_CCCORE_BACKUP.E_CCCORE_BACKUP_ADJUST);
	}

	// Settings
	public boolean isGridOn()				{ return _pref.getBoolean(PREF_GRID, false); }
	/**
	 * commit writes synchronously and returns once the value is stored.
	 */
	public void setGridOn(boolean a_bOn)	{ _pref.edit().putBoolean(PREF_GRID, a_bOn).commit(); }

	public boolean isSoundOn()				{ return _pref.getBoolean(PREF_SOUND, true); }
	public void setSoundOn(boolean a_bOn)	{ _pref.edit().putBoolean(PREF_SOUND, a_bOn).commit(); }

	public boolean isGuideOn()				{ return _pref.getBoolean(PREF_GUIDE, true); }
	public void setGuideOn(boolean a_bOn)	{ _pref.edit().putBoolean(PREF_GUIDE, a_bOn).commit(); }

	public boolean isOptmzResolution()				{ return _pref.getBoolean(PREF_OPTMZ_RESOLUTION, true); }
	public void setOptmzResolution(boolean a_bOn)	{ _pref.edit().putBoolean(PREF_OPTMZ_RESOLUTION, a_bOn).commit(); }

	public boolean isUnlockedTutorial()				{ return _pref.getBoolean(PREF_UNLOCKED_TUTORIAL, false); }
	public void setUnlockedTutorial(boolean a_bOn)	{ _pref.edit().putBoolean(PREF_UNLOCKED_TUTORIAL, a_bOn).commit(); }

	// Shots taken on the camera screen
	public void addTakenImage(Bitmap a_oBitmap)
	{
		_takenImages.add(a_oBitmap);
	}

	/**
	 * Returns the live list, not a copy: callers that add, clear or index it change what every
	 * screen sees. Index 0 is the first shot taken.
	 */
	public ArrayList<Bitmap> getTakenImages()
	{
		return _takenImages;
	}

	public void clearTakenImages()
	{
		for(Bitmap oBmp : _takenImages)
		{
			// Every bitmap is recycled before the list is emptied, so any reference kept elsewhere
			// becomes unusable.
			oBmp.recycle();
		}
		_takenImages.clear();
	}

	// Result image made on the mask screen
	public Bitmap getResultImage()
	{
		return _resultImage;
	}

	public void setResultImage(Bitmap a_oBitmap)
	{
		_resultImage = a_oBitmap;
	}

	public void clearResultImage()
	{
		// Only the reference is dropped; the bitmap is not recycled here.
		_resultImage = null;
	}
}
