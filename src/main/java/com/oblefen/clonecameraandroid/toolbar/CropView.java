/*
 * Shows a crop frame over an image area: it inflates a layout with eight drag handles, keeps a
 * crop rectangle inside a frame rectangle, and dims the part of the frame outside the crop. A
 * touch down picks the handle whose enlarged hit box holds the point, or none, and stores the
 * point. Each move then shifts the chosen edges, or the whole rectangle when no handle was hit, by
 * the change since the last point. After each move the rectangle is held to a minimum size and to
 * the frame, reshaped to the chosen aspect ratio, and the handles are re-centred on its corners
 * and edge midpoints. The frame rectangle starts empty, so it should be set with setFrameRect
 * before the user drags, because every move clamps to it and the converted getter and setter
 * measure from its top-left corner.
 */
package com.oblefen.clonecameraandroid.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.oblefen.clonecameraandroid.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 사진자르기 설정화면.
 */
public class CropView extends FrameLayout implements View.OnTouchListener

{

	/**
	 * Crop area in this view's coordinates; it starts empty at the origin, and getCropRect hands
	 * out this same object, so changes a caller makes act on the live crop.
	 */
	Rect _cropRect = null;
	/**
	 * Bounds the crop may not leave during drags, and the area the dim overlay covers; it is
	 * filled only by setFrameRect.
	 */
	Rect _frameRect = null;
	Context	_context	= null;
	/**
	 * Last touch position in the same x and y terms as the handle margins, so each move applies
	 * only the change since the previous event.
	 */
	Point	_PrevPoint = null;
	float	_nBorderPhase;
	/**
	 * Chosen aspect ratio; the free mode leaves the shape as dragged.
	 */
	E_CROP_MODE	_e_mode	= E_CROP_MODE.E_CROP_MODE_FREE;

	View _btnLT = null;
	View _btnCT = null;
	View _btnRT = null;
	View _btnLB = null;
	View _btnRB = null;
	View _btnCB = null;
	View _btnL = null;
	View _btnR = null;
	/**
	 * Handle hit on the last touch down, or null to move the whole rectangle.
	 */
	View _selectedBtn = null;

	static final String TAG_BTN_HORIZONTAL = "TAG_BTN_HORIZONTAL";
	static final String TAG_BTN_VIRTICAL = "TAG_BTN_VIRTICAL";

	static final int MIN_SIZE = 100;					 //자를수 있는 최소 사이즈
	/**
	 * The margin is added on all four sides, so a handle of width w is hit anywhere across w + 60
	 * pixels.
	 */
	static final int BTN_EXTENED_AREA_SIZE = 30;   //버튼을 누를 수 있는 확장영역

	public CropView (Context a_Context)
	{
		super(a_Context);

		_context = a_Context;

		// Both constructors inflate the same layout into this view; if no inflater is returned,
		// initialize is skipped and the handle and rectangle fields stay null.
		LayoutInflater inflater = (LayoutInflater)a_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(null != inflater)
		{
			inflater.inflate(R.layout.crop_view, this);
			initialize();
		}
	}

	public CropView (Context a_Context, AttributeSet attrs)
	{
		super(a_Context, attrs);

		_context = a_Context;

		LayoutInflater inflater = (LayoutInflater)a_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(null != inflater)
		{
			inflater.inflate(R.layout.crop_view, this);
			initialize();
		}
	}

	protected void initialize()
	{
		// A FrameLayout skips onDraw unless this flag is cleared, and onDraw is where the dim
		// overlay is painted.
		setWillNotDraw(false);

		_frameRect = new Rect();

		// Being clickable makes super.onTouchEvent return true on touch down, so the view keeps
		// getting the move and up events of the gesture.
		setClickable(true);

		_PrevPoint = new Point();
		// The crop starts as an empty rectangle at the origin, so all handles sit around that
		// point until a crop is set.
		_cropRect = new Rect();
		_cropRect.left = 0;
		_cropRect.top = 0;
		_cropRect.right = 0;
		_cropRect.bottom = 0;

		setOnTouchListener(this);

		_btnLT = (View)findViewById(R.id.crop_view_LT);
		_btnCT = (View)findViewById(R.id.crop_view_CT);
		_btnRT = (View)findViewById(R.id.crop_view_RT);
		_btnLB = (View)findViewById(R.id.crop_view_LB);
		_btnRB = (View)findViewById(R.id.crop_view_RB);
		_btnCB = (View)findViewById(R.id.crop_view_CB);
		_btnL = (View)findViewById(R.id.crop_view_L);
		_btnR = (View)findViewById(R.id.crop_view_R);

		//Tag 삽입
		{
			// Each handle is tagged with a map naming the other handles on its row under the
			// horizontal key and on its column under the vertical key; the edge-midpoint handles
			// CT, CB, L and R carry only one of the two keys.
			HashMap<String, ArrayList<View>> map = new HashMap<String, ArrayList<View>>();
			ArrayList<View> arrHorizontal = new ArrayList<View>();
			arrHorizontal.add(_btnCT);
			arrHorizontal.add(_btnRT);
			ArrayList<View> arrVirtical = new ArrayList<View>();
			arrVirtical.add(_btnL);
			arrVirtical.add(_btnLB);
			map.put(TAG_BTN_HORIZONTAL, arrHorizontal);
			map.put(TAG_BTN_VIRTICAL, arrVirtical);

			_btnLT.setTag(map);
		}

		{
			HashMap<String, ArrayList<View>> map = new HashMap<String, ArrayList<View>>();
			ArrayList<View> arrHorizontal = new ArrayList<View>();
			arrHorizontal.add(_btnLT);
			arrHorizontal.add(_btnRT);
			map.put(TAG_BTN_HORIZONTAL, arrHorizontal);

			_btnCT.setTag(map);
		}

		{
			HashMap<String, ArrayList<View>> map = new HashMap<String, ArrayList<View>>();
			ArrayList<View> arrHorizontal = new ArrayList<View>();
			arrHorizontal.add(_btnCT);
			arrHorizontal.add(_btnLT);
			ArrayList<View> arrVirtical = new ArrayList<View>();
			arrVirtical.add(_btnR);
			arrVirtical.add(_btnRB);
			map.put(TAG_BTN_HORIZONTAL, arrHorizontal);
			map.put(TAG_BTN_VIRTICAL, arrVirtical);

			_btnRT.setTag(map);
		}

		{
			HashMap<String, ArrayList<View>> map = new HashMap<String, ArrayList<View>>();
			ArrayList<View> arrHorizontal = new ArrayList<View>();
			arrHorizontal.add(_btnCB);
			arrHorizontal.add(_btnRB);
			ArrayList<View> arrVirtical = new ArrayList<View>();
			arrVirtical.add(_btnL);
			arrVirtical.add(_btnLT);
			map.put(TAG_BTN_HORIZONTAL, arrHorizontal);
			map.put(TAG_BTN_VIRTICAL, arrVirtical);

			_btnLB.setTag(map);
		}
		{
			HashMap<String, ArrayList<View>> map = new HashMap<String, ArrayList<View>>();
			ArrayList<View> arrHorizontal = new ArrayList<View>();
			arrHorizontal.add(_btnLB);
			arrHorizontal.add(_btnRB);
			map.put(TAG_BTN_HORIZONTAL, arrHorizontal);

			_btnCB.setTag(map);
		}
		{
			HashMap<String, ArrayList<View>> map = new HashMap<String, ArrayList<View>>();
			ArrayList<View> arrHorizontal = new ArrayList<View>();
			arrHorizontal.add(_btnLB);
			arrHorizontal.add(_btnCB);
			ArrayList<View> arrVirtical = new ArrayList<View>();
			arrVirtical.add(_btnR);
			arrVirtical.add(_btnRT);
			map.put(TAG_BTN_HORIZONTAL, arrHorizontal);
			map.put(TAG_BTN_VIRTICAL, arrVirtical);

			_btnRB.setTag(map);
		}
		{
			HashMap<String, ArrayList<View>> map = new HashMap<String, ArrayList<View>>();
			ArrayList<View> arrVirtical = new ArrayList<View>();
			arrVirtical.add(_btnLT);
			arrVirtical.add(_btnLB);
			map.put(TAG_BTN_VIRTICAL, arrVirtical);

			_btnL.setTag(map);
		}
		{
			HashMap<String, ArrayList<View>> map = new HashMap<String, ArrayList<View>>();
			ArrayList<View> arrVirtical = new ArrayList<View>();
			arrVirtical.add(_btnRT);
			arrVirtical.add(_btnRB);
			map.put(TAG_BTN_VIRTICAL, arrVirtical);

			_btnR.setTag(map);
		}

		// Runs after the handle views are found above, since it reads their layout params.
		arrangeButtons();
	}

	public void arrangeButtons()
	{
		// Positions each handle by margin so its centre lands on a corner or edge midpoint of the
		// crop: margin equals the point minus half the handle size. For example, a crop left of
		// 200 and a 60-pixel handle give a left margin of 170. This reads lp.width and lp.height,
		// so the handles need fixed sizes in the layout for the centring to hold.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)_btnLT.getLayoutParams();
		lp.leftMargin = _cropRect.left-lp.width/2;
		lp.topMargin = _cropRect.top-lp.height/2;
		_btnLT.setLayoutParams(lp);

		lp = (FrameLayout.LayoutParams)_btnCT.getLayoutParams();
		lp.leftMargin = _cropRect.left-lp.width/2+ _cropRect.width()/2;
		lp.topMargin = _cropRect.top-lp.height/2;
		_btnCT.setLayoutParams(lp);

		lp = (FrameLayout.LayoutParams)_btnRT.getLayoutParams();
		lp.leftMargin = _cropRect.left-lp.width/2+ _cropRect.width();
		lp.topMargin = _cropRect.top-lp.height/2;
		_btnRT.setLayoutParams(lp);

		lp = (FrameLayout.LayoutParams)_btnL.getLayoutParams();
		lp.leftMargin = _cropRect.left-lp.width/2;
		lp.topMargin = _cropRect.top-lp.height/2+ _cropRect.height()/2;
		_btnL.setLayoutParams(lp);

		lp = (FrameLayout.LayoutParams)_btnR.getLayoutParams();
		lp.leftMargin = _cropRect.left-lp.width/2+ _cropRect.width();
		lp.topMargin = _cropRect.top-lp.height/2+ _cropRect.height()/2;
		_btnR.setLayoutParams(lp);

		lp = (FrameLayout.LayoutParams)_btnLB.getLayoutParams();
		lp.leftMargin = _cropRect.left-lp.width/2;
		lp.topMargin = _cropRect.top-lp.height/2+ _cropRect.height();
		_btnLB.setLayoutParams(lp);

		lp = (FrameLayout.LayoutParams)_btnCB.getLayoutParams();
		lp.leftMargin = _cropRect.left-lp.width/2+ _cropRect.width()/2;
		lp.topMargin = _cropRect.top-lp.height/2+ _cropRect.height();
		_btnCB.setLayoutParams(lp);

		lp = (FrameLayout.LayoutParams)_btnRB.getLayoutParams();
		lp.leftMargin = _cropRect.left-lp.width/2+ _cropRect.width();
		lp.topMargin = _cropRect.top-lp.height/2+ _cropRect.height();
		_btnRB.setLayoutParams(lp);
	}

	/**
	 * @param a_oRect 표면의 사각형
	 */
	public void setFrameRect(Rect a_oRect)
	{
		// Copies the values rather than keeping the caller's Rect; the handles are not moved and
		// the crop is not clamped here.
		_frameRect.left = a_oRect.left;
		_frameRect.right = a_oRect.right;
		_frameRect.top = a_oRect.top;
		_frameRect.bottom = a_oRect.bottom;
	}

	public void setCropRect(Rect a_oRect)
	{
		// Copied as given, with no check against the frame or the minimum size; only the handles
		// are repositioned.
		_cropRect.left = a_oRect.left;
		_cropRect.right = a_oRect.right;
		_cropRect.top = a_oRect.top;
		_cropRect.bottom = a_oRect.bottom;

		arrangeButtons();
	}

	/**
	 * @return _cropRect(표면의 자르기 사각형)
	 */
	public android.graphics.Rect getCropRect()
	{
		// Returns the field itself, not a copy.
		return _cropRect;
	}

	public android.graphics.Rect getConvertedCropRect()
	{
		// Gives the crop relative to the frame's top-left corner: with the frame at left 40 and
		// top 100, a crop left of 140 and top of 150 become 100 and 50.
		android.graphics.Rect oRect = new android.graphics.Rect();
		oRect.left = _cropRect.left-_frameRect.left;
		oRect.right = _cropRect.right-_frameRect.left;
		oRect.top = _cropRect.top-_frameRect.top;
		oRect.bottom = _cropRect.bottom-_frameRect.top;

		return oRect;
	}

	public void setConvertedCropRect(android.graphics.Rect a_oRect)
	{
		// Inverse of getConvertedCropRect: adds the frame's top-left back, so the frame must
		// already be set for the crop to land in the right place.
		_cropRect.left = a_oRect.left+_frameRect.left;
		_cropRect.right = a_oRect.right+_frameRect.left;
		_cropRect.top = a_oRect.top+_frameRect.top;
		_cropRect.bottom = a_oRect.bottom+_frameRect.top;

		arrangeButtons();
	}

	private void setSelect(MotionEvent event)
	{
		// Reused for each handle's hit box.
		Rect oRect = new Rect();

		// The touch x is reduced by this view's own left margin while y is used as is; moveBtn
		// computes its point the same way, so the stored point and later points match.
		float nX = event.getX() - ((FrameLayout.LayoutParams)getLayoutParams()).leftMargin;
		float nY = event.getY();

		// Starts with no selection, so a touch outside every hit box drags the whole crop.
		_selectedBtn = null;

		// Each hit box is the handle's margin rectangle grown by the extended area. Boxes are
		// checked in turn and a later match overwrites an earlier one, so where boxes overlap on a
		// small crop the last in the order LT, CT, RT, R, L, LB, RB, CB wins.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)_btnLT.getLayoutParams();
		oRect.left    = lp.leftMargin - BTN_EXTENED_AREA_SIZE;
		oRect.right   = lp.leftMargin + lp.width + BTN_EXTENED_AREA_SIZE;
		oRect.top     = lp.topMargin - BTN_EXTENED_AREA_SIZE;
		oRect.bottom  = lp.topMargin + lp.height + BTN_EXTENED_AREA_SIZE;
		if(oRect.contains((int)nX, (int)nY))
		{
			_selectedBtn = _btnLT;
		}

		lp = (FrameLayout.LayoutParams)_btnCT.getLayoutParams();
		oRect.left    = lp.leftMargin - BTN_EXTENED_AREA_SIZE;
		oRect.right   = lp.leftMargin + lp.width + BTN_EXTENED_AREA_SIZE;
		oRect.top     = lp.topMargin - BTN_EXTENED_AREA_SIZE;
		oRect.bottom  = lp.topMargin + lp.height + BTN_EXTENED_AREA_SIZE;
		if(oRect.contains((int)nX, (int)nY))
		{
			_selectedBtn = _btnCT;
		}

		lp = (FrameLayout.LayoutParams)_btnRT.getLayoutParams();
		oRect.left    = lp.leftMargin - BTN_EXTENED_AREA_SIZE;
		oRect.right   = lp.leftMargin + lp.width + BTN_EXTENED_AREA_SIZE;
		oRect.top     = lp.topMargin - BTN_EXTENED_AREA_SIZE;
		oRect.bottom  = lp.topMargin + lp.height + BTN_EXTENED_AREA_SIZE;
		if(oRect.contains((int)nX, (int)nY))
		{
			_selectedBtn = _btnRT;
		}

		lp = (FrameLayout.LayoutParams)_btnR.getLayoutParams();
		oRect.left    = lp.leftMargin - BTN_EXTENED_AREA_SIZE;
		oRect.right   = lp.leftMargin + lp.width + BTN_EXTENED_AREA_SIZE;
		oRect.top     = lp.topMargin - BTN_EXTENED_AREA_SIZE;
		oRect.bottom  = lp.topMargin + lp.height + BTN_EXTENED_AREA_SIZE;
		if(oRect.contains((int)nX, (int)nY))
		{
			_selectedBtn = _btnR;
		}

		lp = (FrameLayout.LayoutParams)_btnL.getLayoutParams();
		oRect.left    = lp.leftMargin - BTN_EXTENED_AREA_SIZE;
		oRect.right   = lp.leftMargin + lp.width + BTN_EXTENED_AREA_SIZE;
		oRect.top     = lp.topMargin - BTN_EXTENED_AREA_SIZE;
		oRect.bottom  = lp.topMargin + lp.height + BTN_EXTENED_AREA_SIZE;
		if(oRect.contains((int)nX, (int)nY))
		{
			_selectedBtn = _btnL;
		}

		lp = (FrameLayout.LayoutParams)_btnLB.getLayoutParams();
		oRect.left    = lp.leftMargin - BTN_EXTENED_AREA_SIZE;
		oRect.right   = lp.leftMargin + lp.width + BTN_EXTENED_AREA_SIZE;
		oRect.top     = lp.topMargin - BTN_EXTENED_AREA_SIZE;
		oRect.bottom  = lp.topMargin + lp.height + BTN_EXTENED_AREA_SIZE;
		if(oRect.contains((int)nX, (int)nY))
		{
			_selectedBtn = _btnLB;
		}

		lp = (FrameLayout.LayoutParams)_btnRB.getLayoutParams();
		oRect.left    = lp.leftMargin - BTN_EXTENED_AREA_SIZE;
		oRect.right   = lp.leftMargin + lp.width + BTN_EXTENED_AREA_SIZE;
		oRect.top     = lp.topMargin - BTN_EXTENED_AREA_SIZE;
		oRect.bottom  = lp.topMargin + lp.height + BTN_EXTENED_AREA_SIZE;
		if(oRect.contains((int)nX, (int)nY))
		{
			_selectedBtn = _btnRB;
		}

		lp = (FrameLayout.LayoutParams)_btnCB.getLayoutParams();
		oRect.left    = lp.leftMargin - BTN_EXTENED_AREA_SIZE;
		oRect.right   = lp.leftMargin + lp.width + BTN_EXTENED_AREA_SIZE;
		oRect.top     = lp.topMargin - BTN_EXTENED_AREA_SIZE;
		oRect.bottom  = lp.topMargin + lp.height + BTN_EXTENED_AREA_SIZE;
		if(oRect.contains((int)nX, (int)nY))
		{
			_selectedBtn = _btnCB;
		}

		// Stored after the choice so the first move measures from the down point.
		_PrevPoint.x = (int)nX;
		_PrevPoint.y = (int)nY;
	}
	private void moveBtn(MotionEvent event)
	{
		// Same offset as setSelect, so the delta against _PrevPoint stays in one coordinate
		// system.
		int nX = (int)(event.getX() - ((FrameLayout.LayoutParams)getLayoutParams()).leftMargin);
		int nY = (int)event.getY();

		if(_selectedBtn == null)
		{
			// With no handle, the whole rectangle moves by the delta, then any edge past the frame
			// is pushed back by shifting both edges, which keeps the size: with frame right 1000,
			// a crop from 900 to 1050 shifts by 50 to 850 to 1000.
			_cropRect.left += nX - _PrevPoint.x;
			_cropRect.right += nX - _PrevPoint.x;
			_cropRect.top += nY - _PrevPoint.y;
			_cropRect.bottom += nY - _PrevPoint.y;

			int dif;
			if(_cropRect.right > _frameRect.right)
			{
				dif = _cropRect.right - _frameRect.right;
				_cropRect.right = _frameRect.right;
				_cropRect.left -= dif;
			}
			if(_cropRect.left < _frameRect.left)
			{
				dif = _frameRect.left - _cropRect.left;
				_cropRect.left = _frameRect.left;
				_cropRect.right += dif;
			}
			if(_cropRect.bottom > _frameRect.bottom)
			{
				dif = _cropRect.bottom - _frameRect.bottom;
				_cropRect.bottom = _frameRect.bottom;
				_cropRect.top -= dif;
			}
			if(_cropRect.top < _frameRect.top)
			{
				dif = _frameRect.top - _cropRect.top;
				_cropRect.top = _frameRect.top;
				_cropRect.bottom += dif;
			}
		}
		else if(_selectedBtn == _btnLT)
		{
			// Corner handles move two edges and side handles one; each moved edge is then held at
			// least MIN_SIZE from the opposite edge. For example, with right at 500, dragging left
			// to 450 sets it back to 400.
			_cropRect.left += nX - _PrevPoint.x;
			_cropRect.top += nY - _PrevPoint.y;

			if(_cropRect.left > _cropRect.right-MIN_SIZE)
			{
				_cropRect.left = _cropRect.right-MIN_SIZE;
			}
			if(_cropRect.top > _cropRect.bottom-MIN_SIZE)
			{
				_cropRect.top = _cropRect.bottom-MIN_SIZE;
			}
		}
		else if(_selectedBtn == _btnRT)
		{
			_cropRect.right += nX - _PrevPoint.x;
			_cropRect.top += nY - _PrevPoint.y;

			if(_cropRect.right < _cropRect.left+MIN_SIZE)
			{
				_cropRect.right = _cropRect.left+MIN_SIZE;
			}
			if(_cropRect.top > _cropRect.bottom-MIN_SIZE)
			{
				_cropRect.top = _cropRect.bottom-MIN_SIZE;
			}
		}
		else if(_selectedBtn == _btnLB)
		{
			_cropRect.left += nX - _PrevPoint.x;
			_cropRect.bottom += nY - _PrevPoint.y;

			if(_cropRect.left > _cropRect.right-MIN_SIZE)
			{
				_cropRect.left = _cropRect.right-MIN_SIZE;
			}
			if(_cropRect.bottom < _cropRect.top+MIN_SIZE)
			{
				_cropRect.bottom = _cropRect.top+MIN_SIZE;
			}
		}
		else if(_selectedBtn == _btnRB)
		{
			_cropRect.right += nX - _PrevPoint.x;
			_cropRect.bottom += nY - _PrevPoint.y;

			if(_cropRect.right < _cropRect.left+MIN_SIZE)
			{
				_cropRect.right = _cropRect.left+MIN_SIZE;
			}
			if(_cropRect.bottom < _cropRect.top+MIN_SIZE)
			{
				_cropRect.bottom = _cropRect.top+MIN_SIZE;
			}
		}
		else if(_selectedBtn == _btnL)
		{
			_cropRect.left += nX - _PrevPoint.x;

			if(_cropRect.left > _cropRect.right-MIN_SIZE)
			{
				_cropRect.left = _cropRect.right-MIN_SIZE;
			}
		}
		else if(_selectedBtn == _btnR)
		{
			_cropRect.right += nX - _PrevPoint.x;

			if(_cropRect.right < _cropRect.left + MIN_SIZE)
			{
				_cropRect.right = _cropRect.left + MIN_SIZE;
			}
		}
		else if(_selectedBtn == _btnCT)
		{
			_cropRect.top += nY - _PrevPoint.y;

			if(_cropRect.top > _cropRect.bottom-MIN_SIZE)
			{
				_cropRect.top = _cropRect.bottom-MIN_SIZE;
			}
		}
		else if(_selectedBtn == _btnCB)
		{
			_cropRect.bottom += nY - _PrevPoint.y;

			if(_cropRect.bottom < _cropRect.top+MIN_SIZE)
			{
				_cropRect.bottom = _cropRect.top+MIN_SIZE;
			}
		}

		// After any branch, edges still past the frame are cut to it, which can shrink the
		// rectangle rather than shift it.
		if(_cropRect.right > _frameRect.right)
		{
			_cropRect.right = _frameRect.right;
		}
		if (_cropRect.left < _frameRect.left)
		{
			_cropRect.left = _frameRect.left;
		}
		if(_cropRect.bottom > _frameRect.bottom)
		{
			_cropRect.bottom = _frameRect.bottom;
		}
		if(_cropRect.top < _frameRect.top)
		{
			_cropRect.top = _frameRect.top;
		}

		// The ratio is applied after the frame clamp and before the handles move, so the handles
		// show the reshaped rectangle; the stored point is updated last so the next move gets only
		// the new delta.
		adjustCropRect(_e_mode);
		arrangeButtons();

		_PrevPoint.x = nX;
		_PrevPoint.y = nY;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Top and bottom bands span the whole frame width while the side bands span only the
		// crop's height, so the four half-transparent black rectangles cover the frame outside the
		// crop without overlapping.
		Paint	oPaint = new Paint();
		oPaint.setColor(Color.argb(128,0,0,0));
		Rect	oLeftGrayRect;
		Rect	oTopGrayRect;
		Rect	oRightGrayRect;
		Rect	oBottomGrayRect;
		
		oLeftGrayRect = new Rect(_frameRect.left, _cropRect.top, _cropRect.left, _cropRect.bottom);
		oTopGrayRect = new Rect(_frameRect.left, _frameRect.top, _frameRect.right, _cropRect.top);
		oRightGrayRect = new Rect(_cropRect.right, _cropRect.top, _frameRect.right, _cropRect.bottom);
		oBottomGrayRect =new Rect(_frameRect.left, _cropRect.bottom, _frameRect.right, _frameRect.bottom);

		canvas.drawRect(oBottomGrayRect,oPaint);
		canvas.drawRect(oRightGrayRect,oPaint);
		canvas.drawRect(oTopGrayRect,oPaint);
		canvas.drawRect(oLeftGrayRect,oPaint);
	}
	/**
	 * Aspect choices named width then height; FREE has no case in adjustCropRect, so it keeps the
	 * dragged shape.
	 */
	enum E_CROP_MODE
	{
		E_CROP_MODE_FREE,
		E_CROP_MODE_16_9,
		E_CROP_MODE_4_6,
		E_CROP_MODE_5_7,
		E_CROP_MODE_8_10,
		E_CROP_MODE_1_1
	}
	private void adjustCropRect(E_CROP_MODE	a_eMode)
	{
		// Derives the width from the current height for the chosen ratio and moves one side to
		// fit: the left-edge handles keep the right edge and move the left, anything else keeps
		// the left and moves the right. If that side passes the frame, the whole rectangle shifts
		// back inside. If the width still exceeds the frame, it is set to the frame width and the
		// bottom is recomputed from the top.
		float fWidth;

		switch(a_eMode)
		{
		case	E_CROP_MODE_16_9:
			fWidth = _cropRect.width();
			float fHeight = _cropRect.height();
			// Width is height / 9 * 16, truncated by the int cast below: a height of 90 gives a
			// width of 160.
			fWidth =  (float)(fHeight/9.0f)*16.0f;

			if(_selectedBtn == _btnLT || _selectedBtn == _btnLB)
			{
				_cropRect.left = _cropRect.right-(int)fWidth;

				if (_cropRect.left < _frameRect.left)
				{
					int dif = _frameRect.left - _cropRect.left;
					_cropRect.left += dif;
					_cropRect.right += dif;
				}
			}
			else
			{
				_cropRect.right = _cropRect.left+(int)fWidth;

				if(_cropRect.right > _frameRect.right)
				{
					int dif = _cropRect.right - _frameRect.right;
					_cropRect.left -= dif;
					_cropRect.right -= dif;
				}
			}

			//Crop의 너비가 표면보다 너비가 더 클때
			if(_cropRect.width() > _frameRect.width())
			{
				//Crop의 너비를 표면과 같게, 높이는 비률에 따라 변경
				_cropRect.left=_frameRect.left;
				_cropRect.right=_frameRect.right;
				// width() and 16 are both int, so the division truncates before the float: a frame
				// width of 1000 gives 62, and a height of 558 instead of 562.5.
				float fRatio=_cropRect.width()/16;
				_cropRect.bottom = (int)(_cropRect.top+fRatio*9.0f);
			}

			break;
		case	E_CROP_MODE_4_6:
			fWidth= _cropRect.width();
		    fHeight= _cropRect.height();
			// Width is height / 6 * 4, so a height of 300 gives a width of 200.
			fWidth =  (float)(fHeight/6.0f)*4.0f;

			if(_selectedBtn == _btnLT || _selectedBtn == _btnLB)
			{
				_cropRect.left = _cropRect.right-(int)fWidth;

				if (_cropRect.left < _frameRect.left)
				{
					int dif = _frameRect.left - _cropRect.left;
					_cropRect.left += dif;
					_cropRect.right += dif;
				}
			}
			else
			{
				_cropRect.right = _cropRect.left+(int)fWidth;

				if(_cropRect.right > _frameRect.right)
				{
					int dif = _cropRect.right - _frameRect.right;
					_cropRect.left -= dif;
					_cropRect.right -= dif;
				}
			}

			//Crop의 너비가 표면보다 너비가 더 클때
			if(_cropRect.width() > _frameRect.width())
			{
				//Crop의 너비를 표면과 같게, 높이는 비률에 따라 변경
				_cropRect.left=_frameRect.left;
				_cropRect.right=_frameRect.right;
				// Integer division again: a frame width of 1002 gives 250, so the height becomes
				// 1500.
				float fRatio=_cropRect.width()/4;
				_cropRect.bottom = (int)(_cropRect.top+fRatio*6.0f);
			}
			break;
		case	E_CROP_MODE_5_7:
			fWidth = _cropRect.width();
			fHeight = _cropRect.height();
			// Width is height / 7 * 5, so a height of 700 gives a width of 500.
			fWidth = (float)(fHeight/7.0f)*5.0f;

			if(_selectedBtn == _btnLT || _selectedBtn == _btnLB)
			{
				_cropRect.left = _cropRect.right-(int)fWidth;

				if (_cropRect.left < _frameRect.left)
				{
					int	dif=_frameRect.left-_cropRect.left;
					_cropRect.left += dif;
					_cropRect.right += dif;
				}
			}
			else
			{
				_cropRect.right = _cropRect.left+(int)fWidth;

				if(_cropRect.right > _frameRect.right)
				{
					int	dif=_cropRect.right-_frameRect.right;
					_cropRect.left -= dif;
					_cropRect.right -= dif;
				}
			}

			//Crop의 너비가 표면보다 너비가 더 클때
			if(_cropRect.width() > _frameRect.width())
			{
				//Crop의 너비를 표면과 같게, 높이는 비률에 따라 변경
				_cropRect.left=_frameRect.left;
				_cropRect.right=_frameRect.right;
				float	fRatio=_cropRect.width()/5;
				_cropRect.bottom = (int)(_cropRect.top + fRatio*7.0f);
			}
			break;
		case	E_CROP_MODE_8_10:
			fWidth = _cropRect.width();
			fHeight = _cropRect.height();
			// Width is height / 10 * 8, so a height of 500 gives a width of 400.
			fWidth= (float)(fHeight/10.0f)*8.0f;

			if(_selectedBtn == _btnLT || _selectedBtn == _btnLB)
			{
				_cropRect.left = _cropRect.right-(int)fWidth;

				if (_cropRect.left < _frameRect.left)
				{
					int	dif = _frameRect.left-_cropRect.left;
					_cropRect.left += dif;
					_cropRect.right += dif;
				}
			}
			else
			{
				_cropRect.right = _cropRect.left+(int)fWidth;

				if(_cropRect.right > _frameRect.right)
				{
					int	dif = _cropRect.right-_frameRect.right;
					_cropRect.left -= dif;
					_cropRect.right -= dif;
				}
			}

			//Crop의 너비가 표면보다 너비가 더 클때
			if(_cropRect.width() > _frameRect.width())
			{
				//Crop의 너비를 표면과 같게, 높이는 비률에 따라 변경
				_cropRect.left=_frameRect.left;
				_cropRect.right=_frameRect.right;
				float	fRatio=_cropRect.width()/8;
				_cropRect.bottom = (int)(_cropRect.top + fRatio*10.0f);
			}
			break;
		case	E_CROP_MODE_1_1:
			fWidth = _cropRect.width();
			fHeight = _cropRect.height();
			// Width equals height for the square mode.
			float	fRatio = fHeight/ 1.0f;
			fWidth = (fRatio*1.0f);

			if(_selectedBtn == _btnLT || _selectedBtn == _btnLB)
			{
				_cropRect.left = _cropRect.right-(int)fWidth;

				if (_cropRect.left < _frameRect.left)
				{
					int	dif = _frameRect.left - _cropRect.left;
					_cropRect.left += dif;
					_cropRect.right += dif;
				}
			}
			else
			{
				_cropRect.right = _cropRect.left+(int)fWidth;

				if(_cropRect.right > _frameRect.right)
				{
					int	dif = _cropRect.right - _frameRect.right;
					_cropRect.left -= dif;
					_cropRect.right -= dif;
				}
			}

			//Crop의 너비가 표면보다 너비가 더 클때
			if(_cropRect.width() > _frameRect.width())
			{
				//Crop의 너비를 표면과 같게, 높이는 비률에 따라 변경
				_cropRect.left=_frameRect.left;
				_cropRect.right=_frameRect.right;
				fRatio = _cropRect.width()/1;
				_cropRect.bottom = (int)(_cropRect.top+fRatio*1.0f);
			}
			break;
		}
	}

	public void setMode(E_CROP_MODE	a_eMode)
	{
		// Side handles are hidden in every fixed ratio mode and shown again in free mode; the
		// current rectangle is then reshaped at once and the handles moved. When no handle is
		// held, adjustCropRect keeps the left edge and moves the right.
		_e_mode = a_eMode;
		switch(_e_mode)
		{
		case E_CROP_MODE_FREE :
			_btnL.setVisibility(View.VISIBLE);
			_btnR.setVisibility(View.VISIBLE);
			_btnCT.setVisibility(View.VISIBLE);
			_btnCB.setVisibility(View.VISIBLE);
			break;
		case E_CROP_MODE_16_9 :
		case E_CROP_MODE_4_6 :
		case E_CROP_MODE_5_7 :
		case E_CROP_MODE_8_10 :
		case E_CROP_MODE_1_1 :
			_btnL.setVisibility(View.INVISIBLE);
			_btnR.setVisibility(View.INVISIBLE);
			_btnCT.setVisibility(View.INVISIBLE);
			_btnCB.setVisibility(View.INVISIBLE);
			break;
		}
		adjustCropRect(_e_mode);

		arrangeButtons();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int act = event.getAction();
		// ACTION_MASK strips the pointer index, so only the down, up and move codes are handled;
		// up clears the selection so the next touch starts fresh.
		switch (act&MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN :
				setSelect(event);
				break;
			case MotionEvent.ACTION_UP:
				_selectedBtn = null;
				break;
			case MotionEvent.ACTION_MOVE :
				moveBtn(event);
				break;
		}
		// Passing the event on to the view's own handling returns true for this clickable view,
		// which keeps the gesture's later events coming.
		return super.onTouchEvent(event);
	}
}
