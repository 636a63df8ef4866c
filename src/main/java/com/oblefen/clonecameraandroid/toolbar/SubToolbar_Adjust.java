/*
 * Shows the adjust sub toolbar of the result editor, whose four buttons rotate or flip the edited
 * image. On creation it inflates its layout, registers with the shared navigation bar and saves
 * the displayed bitmap into the core's adjust backup slot; dismiss unregisters and clears that
 * slot. Each button press has the core transform that backup, reads the result into a fresh bitmap
 * and swaps a new editing view into the result container in place of the old one. The crop
 * rectangle is remapped with the same turn or mirror.
 */
package com.oblefen.clonecameraandroid.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.oblefen.clonecameraandroid.CCImageButton;
import com.oblefen.clonecameraandroid.DataManager;
import com.oblefen.clonecameraandroid.EdittingImageView;
import com.oblefen.clonecameraandroid.PVCCCore;
import com.oblefen.clonecameraandroid.R;
import com.oblefen.clonecameraandroid.ResultActivity;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBar;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBarListener;
import com.oblefen.clonecameraandroid.settings.PVSettings;

public class SubToolbar_Adjust extends SubToolbar implements NavigationBarListener {
    /**
     * Button references stay null until initialize finds them in the inflated layout;
     * onButtonClicked compares the clicked view against them by identity.
     */
    CCImageButton _btnRight = null;
    CCImageButton _btnLeft = null;
    CCImageButton _btnFV = null;
    CCImageButton _btnFH = null;
    /**
     * NONE matches no case in adjustImage or changeBitmap, so passing it leaves the image
     * untouched.
     */
    enum E_SUB_ADJUST_ANI {
        E_SUB_ADJUST_ANI_NONE, E_SUB_ADJUST_ANI_TURN_R,
        E_SUB_ADJUST_ANI_TURN_L, E_SUB_ADJUST_ANI_FLIP_H,
        E_SUB_ADJUST_ANI_FLIP_V,
    }
    public SubToolbar_Adjust(Context context) {
        super(context, null);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Without an inflater the layout is never inflated and initialize is skipped, so the
        // buttons stay null.
        if (inflater == null)
            return;

        inflater.inflate(R.layout.view_subtoolbar_adjust, this);
        
        // initialize must follow inflation because it looks up the buttons and container by id.
        initialize();
    }
    public SubToolbar_Adjust(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if (inflater == null)
            return;

        inflater.inflate(R.layout.view_subtoolbar_adjust, this);
        
        initialize();
    }

    public SubToolbar_Adjust(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if (inflater == null)
            return;

        inflater.inflate(R.layout.view_subtoolbar_adjust, this);
        
        initialize();
    }
    
    @Override
    public void dismiss() {
        NavigationBar Navi = NavigationBar.getInstance();
        
        // Unregistering before the base dismiss stops this toolbar from receiving navigation
        // button events.
        Navi.removeObserver(this);
        
        
        PVCCCore ccCore = DataManager.sharedManager().cccore;

        // Passing null empties the adjust backup slot filled in initialize.
        ccCore.setBackupImage(null, PVCCCore.E_CCCORE_BACKUP.E_CCCORE_BACKUP_ADJUST);
        
        super.dismiss();
    }

    @Override
    public void initialize() {
        NavigationBar Navi = NavigationBar.getInstance();
        
        Navi.addObserver(this);
        Navi.setMode(NavigationBar.E_MODE.E_MODE_RESULT_EDIT_ADJUST);
        
        
        // One listener serves all four buttons; onButtonClicked picks the action by which view was
        // clicked.
        View.OnClickListener ButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubToolbar_Adjust.this.onButtonClicked(v);
            }
        };
        
        _container = (RelativeLayout)findViewById(R.id.sub_adjust_container);
        _btnRight = (CCImageButton)findViewById(R.id.sub_adjust_right);
        _btnRight.setOnClickListener(ButtonClickListener);
        _btnLeft = (CCImageButton)findViewById(R.id.sub_adjust_left);
        _btnLeft.setOnClickListener(ButtonClickListener);
        _btnFH = (CCImageButton)findViewById(R.id.sub_adjust_fh);
        _btnFH.setOnClickListener(ButtonClickListener);
        _btnFV = (CCImageButton)findViewById(R.id.sub_adjust_fv);
        _btnFV.setOnClickListener(ButtonClickListener);
        
        PVCCCore ccCore = DataManager.sharedManager().cccore;

        // Assumes the editing view currently shows a BitmapDrawable; any other drawable type makes
        // this cast throw.
        Bitmap originalBitmap = ((BitmapDrawable)DataManager._edittingImage.getDrawable()).getBitmap();

        // Seeds the adjust backup with the displayed image; every later rotate or flip reads its
        // size and pixels back from this slot.
        ccCore.setBackupImage(originalBitmap, PVCCCore.E_CCCORE_BACKUP.E_CCCORE_BACKUP_ADJUST);
    }
    
    /**
     * Applies one transform to the core's adjust backup, copies the result into a new bitmap and
     * hands it to changeBitmap with the same type so the crop rectangle follows.
     */
    protected void adjustImage(E_SUB_ADJUST_ANI a_eAniType) {

        Bitmap originalBitmap = ((BitmapDrawable)DataManager._edittingImage.getDrawable()).getBitmap();

        // The displayed bitmap is recycled up front so its pixels are released before a second
        // full-size bitmap is allocated below; the old view keeps this recycled bitmap until
        // changeBitmap swaps views.
        if (originalBitmap != null) {
            originalBitmap.recycle();
            System.gc();
        }
        PVCCCore ccCore = DataManager.sharedManager().cccore;

        
        // Only the four transform types reach the core; any other value returns here before
        // analytics or any bitmap work.
        switch (a_eAniType) {
        case E_SUB_ADJUST_ANI_TURN_R:
            ccCore.rotateRight();
            break;
        case E_SUB_ADJUST_ANI_TURN_L:
            ccCore.rotateLeft();
            break;
        case E_SUB_ADJUST_ANI_FLIP_H:
            ccCore.flipV();
            break;
        case E_SUB_ADJUST_ANI_FLIP_V:
            ccCore.flipH();
            break;
        default:
            return;
        }
        
        if (PVSettings.B_GOOLGE_ALNALYTICS_ON == true) {
            // The event label is the enum constant's name, for example
            // sub_tool_adjust_E_SUB_ADJUST_ANI_TURN_R, sent with a value of 0.
            EasyTracker.getTracker().sendEvent("result_action",
                                               "edit",
                                               "sub_tool_adjust_"+a_eAniType,
                                               (long)0);
        }

        // Size is queried after the core call so the new bitmap matches the dimensions the backup
        // reports after the transform.
        Point imgSize = ccCore.getBackupSize(PVCCCore.E_CCCORE_BACKUP.E_CCCORE_BACKUP_ADJUST);

        // ARGB_8888 takes four bytes per pixel, so a 1000 by 800 image needs 3,200,000 bytes.
        Bitmap oBitmap = Bitmap.createBitmap( imgSize.x, imgSize.y, Bitmap.Config.ARGB_8888 );

        ccCore.getBackupImage(oBitmap, PVCCCore.E_CCCORE_BACKUP.E_CCCORE_BACKUP_ADJUST);

        changeBitmap(oBitmap, a_eAniType);


    }
    
    // Maps the crop rect into the coordinates of the transformed bitmap.
    Rect getFlipCropRectH(Rect oBitmapRect, Rect a_CropRect) {
        Rect oCropRect = a_CropRect;

        // A null crop rectangle is passed on as null.
        if (oCropRect == null) {
            return null;
        }

        // Mirrors top to bottom in a centre-origin frame with y up: the bottom-left corner is
        // shifted by half the bitmap size, its y negated, then shifted back and turned to top-down
        // y, becoming the new top-left. Example: bitmap 200x100, crop (20,10,60,30) gives corner
        // (-80,20), mirrored (-80,-20), back to (20,30), y 100-30=70, so the result is
        // (20,70,60,90).
        Point oBottomLeft = new Point( oCropRect.left, oCropRect.bottom );
        Point oStartPoint = new Point( oBitmapRect.width()/2, oBitmapRect.height()/2 );

        oBottomLeft.x -= oStartPoint.x;
        oBottomLeft.y = oStartPoint.y - oBottomLeft.y;

        oBottomLeft.y = -oBottomLeft.y;

        Point oTransFormed = oBottomLeft;


        // The compound assignment adds a double and truncates back to int, so for an odd size the
        // half pixel is dropped.
        oTransFormed.x += oBitmapRect.width()*0.5;
        oTransFormed.y += oBitmapRect.height()*0.5;
        oTransFormed.y = oBitmapRect.height() - oTransFormed.y;
        
        Rect oResultRect = new Rect( oTransFormed.x, oTransFormed.y, 
                                     oTransFormed.x + oCropRect.width(), 
                                     oTransFormed.y + oCropRect.height() );
        
        return oResultRect;
        
    }
    /**
     * Mirrors left to right: the top-right corner, in the centre-origin frame, has its x negated
     * and becomes the new top-left. Example: bitmap 200x100, crop (20,10,60,30) gives corner
     * (-40,40), negated to (40,40), back to (140,10), so the result is (140,10,180,30).
     */
    Rect getFlipCropRectV(Rect oBitmapRect, Rect a_CropRect) {
        Rect oCropRect = a_CropRect;

        if (oCropRect == null) {
            return null;
        }

        Point oTopRight = new Point( oCropRect.right, oCropRect.top );
        Point oStartPoint = new Point( oBitmapRect.width()/2, oBitmapRect.height()/2 );

        oTopRight.x -= oStartPoint.x;
        oTopRight.y = oStartPoint.y - oTopRight.y;

        oTopRight.x = -oTopRight.x;

        Point oTransFormed = oTopRight;


        oTransFormed.x += oBitmapRect.width()*0.5;
        oTransFormed.y += oBitmapRect.height()*0.5;
        oTransFormed.y = oBitmapRect.height() - oTransFormed.y;
        
        Rect oResultRect = new Rect( oTransFormed.x, oTransFormed.y, 
                                     oTransFormed.x + oCropRect.width(), 
                                     oTransFormed.y + oCropRect.height() );
        
        return oResultRect;
        
    }
    
    /**
     * Turns the crop clockwise: the bottom-left corner, centre-relative with y up, is rotated by
     * -90 degrees and re-offset by half of the swapped dimensions, since the turned image is
     * height wide and width tall; it becomes the new top-left and the crop's width and height
     * swap. Example: bitmap 200x100, crop (20,10,60,30) gives corner (-80,20), rotated to (20,80),
     * then (70,180), y 200-180=20, so the result is (70,20,90,60).
     */
    Rect getRotateCropRectR(Rect oBitmapRect, Rect a_CropRect) {
        Rect oCropRect = a_CropRect;

        if (oCropRect == null) {
            return null;
        }

        Point oBottomLeft = new Point( oCropRect.left, oCropRect.bottom );
        Point oStartPoint = new Point( oBitmapRect.width()/2, oBitmapRect.height()/2 );

        oBottomLeft.x -= oStartPoint.x;

        oBottomLeft.y = oStartPoint.y - oBottomLeft.y;

        Point oTransFormed = rotateWithStartPoint(new Point(0,0), oBottomLeft, -90.f);

        oTransFormed.x += oBitmapRect.height()*0.5;
        oTransFormed.y += oBitmapRect.width()*0.5;
        oTransFormed.y = oBitmapRect.width() - oTransFormed.y;
        
        Rect oResultRect = new Rect( oTransFormed.x, oTransFormed.y, 
                                     oTransFormed.x + oCropRect.height(), 
                                     oTransFormed.y + oCropRect.width() );
        
        return oResultRect;
    }
    
    /**
     * Turns the crop counter-clockwise using the top-right corner and +90 degrees, which lands on
     * the new top-left. Example: bitmap 200x100, crop (20,10,60,30) gives corner (-40,40), rotated
     * to (-40,-40), then (10,60), y 200-60=140, so the result is (10,140,30,180).
     */
    Rect getRotateCropRectL(Rect oBitmapRect, Rect a_CropRect) {
        Rect oCropRect = a_CropRect;

        if (oCropRect == null) {
            return null;
        }

        Point oTopRight = new Point( oCropRect.right, oCropRect.top );
        Point oStartPoint = new Point( oBitmapRect.width()/2, oBitmapRect.height()/2 );

        oTopRight.x -= oStartPoint.x;
        oTopRight.y = oStartPoint.y - oTopRight.y;

        Point oTransFormed = rotateWithStartPoint(new Point(0,0), oTopRight, 90.f);

        oTransFormed.x += oBitmapRect.height()*0.5;
        oTransFormed.y += oBitmapRect.width()*0.5;
        oTransFormed.y = oBitmapRect.width() - oTransFormed.y;
        
        Rect oResultRect = new Rect( oTransFormed.x, oTransFormed.y, 
                                     oTransFormed.x + oCropRect.height(), 
                                     oTransFormed.y + oCropRect.width() );
        
        return oResultRect;
    }
    
    /**
     * Replaces the editing view rather than reusing it: a new EdittingImageView gets the remapped
     * crop, takes the old view's slot in the result container, becomes the shared editing view,
     * then receives the bitmap and is refitted.
     */
    private void changeBitmap(Bitmap a_Bitmap, E_SUB_ADJUST_ANI a_eAniType) {
        EdittingImageView originImageView = DataManager._edittingImage;

        EdittingImageView newImageView = new EdittingImageView(this._context);
        
        Rect oNewRect = null;
        
        // The crop is mapped from the old drawable's bounds, read while the old view still holds
        // its drawable, so this must run before that view is cleared at the end.
        switch (a_eAniType) {
        case E_SUB_ADJUST_ANI_TURN_R:
        {
            oNewRect = getRotateCropRectR(originImageView.getDrawable().getBounds(), originImageView.getCropRect());
            break;
        }
        case E_SUB_ADJUST_ANI_TURN_L:
        {
            oNewRect = getRotateCropRectL(originImageView.getDrawable().getBounds(), originImageView.getCropRect());
            break;
        }
        // FLIP_H is mapped with getFlipCropRectV (left to right) and FLIP_V with getFlipCropRectH
        // (top to bottom).
        case E_SUB_ADJUST_ANI_FLIP_H:
        {
            oNewRect = getFlipCropRectV(originImageView.getDrawable().getBounds(), originImageView.getCropRect());
            break;
        }
        case E_SUB_ADJUST_ANI_FLIP_V:
        {
            oNewRect = getFlipCropRectH(originImageView.getDrawable().getBounds(), originImageView.getCropRect());
            break;
        }
        default:
            break;
        }
        newImageView.setCropRect(oNewRect);
        
        
        FrameLayout layout = DataManager._resultActivity._container;
        
        
        // The index is read before removal so the new view goes back at the same position in the
        // child order; if the old view is not a child, -1 makes addView append it.
        int idx = layout.indexOfChild(DataManager._edittingImage);

        
        layout.removeView(originImageView);
        // Both shared references must point at the new view, since adjustImage and initialize read
        // DataManager._edittingImage.
        DataManager._edittingImage = newImageView;
        DataManager._resultActivity._ImageViewEditing = newImageView;
        layout.addView(DataManager._edittingImage, idx);
        
        DataManager._edittingImage.setImageBitmap(a_Bitmap);
        
        // Refitting runs after the bitmap is set so the view is sized for the transformed
        // dimensions.
        DataManager._resultActivity.adjustEdittingViewSize(ResultActivity.E_FIT_MODE.E_FIT_MODE_AUTO, false);
        
        // Drops the old view's reference to the bitmap recycled in adjustImage.
        originImageView.setImageBitmap(null);
    }

    
    protected void onButtonClicked(View v) {
        // All four selections are cleared first so only the clicked button ends up selected.
        _btnRight.setSelected(false);
        _btnLeft.setSelected(false);
        _btnFH.setSelected(false);
        _btnFV.setSelected(false);

        
        if (v == _btnRight) {
            adjustImage(E_SUB_ADJUST_ANI.E_SUB_ADJUST_ANI_TURN_R);
        }
        else if (v == _btnLeft) {
            adjustImage(E_SUB_ADJUST_ANI.E_SUB_ADJUST_ANI_TURN_L);
        }
        else if (v == _btnFH) {
            adjustImage(E_SUB_ADJUST_ANI.E_SUB_ADJUST_ANI_FLIP_H);
        }
        else if (v == _btnFV) {
            adjustImage(E_SUB_ADJUST_ANI.E_SUB_ADJUST_ANI_FLIP_V);
        }
        
        // v is always one of the four buttons, as only they carry this listener.
        v.setSelected(true);
    }


    /**
     * Nothing is committed on Done: each press has already replaced the editing view with the
     * transformed bitmap.
     */
    @Override
    public void applyProcess() {
        
    }
    @Override
    public boolean onNavigationBtnClicked(NavigationBar.E_NAVIGATION_BAR_BTN a_eButton) {

        // Returns false whatever button was pressed; only Done triggers applyProcess.
        switch (a_eButton) {
        case E_NAVIGATION_BAR_BTN_DONE:
            applyProcess();
            break;
        default:
            break;
        }
        return false;
    }
    
    // Rotates the target point around the start point by the given degrees.
    Point rotateWithStartPoint(Point a_oStartPoint, Point a_oTargetPoint, float a_fDegree) {
        // Standard 2D rotation, counter-clockwise for positive degrees in a y-up frame, with int
        // casts that truncate toward zero. The subtraction changes the target point in place, so
        // callers pass a point they no longer need.
        Point oResult = new Point();
        
        float cosq = (float)Math.cos( Math.toRadians(a_fDegree) );
        float sinq = (float)Math.sin( Math.toRadians(a_fDegree) );

        a_oTargetPoint.x -= a_oStartPoint.x;
        a_oTargetPoint.y -= a_oStartPoint.y;
        
        oResult.x = (int)(a_oTargetPoint.x*cosq - a_oTargetPoint.y*sinq);
        oResult.y = (int)(a_oTargetPoint.y*cosq + a_oTargetPoint.x*sinq);

        oResult.x += a_oStartPoint.x;
        oResult.y += a_oStartPoint.y;
                
        return oResult;
    }
    /**
     * Always returns true.
     */
    @Override
    public boolean preProcess() {
        return true;
    }
}
