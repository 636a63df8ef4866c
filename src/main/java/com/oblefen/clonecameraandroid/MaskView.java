/*
 * Combines the shots from DataManager into one picture. Each later shot owns a Path in view
 * pixels, and while its thumbnail is selected, finger strokes extend that path. drawComposite
 * paints the first shot and then, through a layer, each later shot only under its path. MaskCanvas
 * calls it fitted to the screen, while Next calls it on a bitmap of the base's size with the
 * inverse fit matrix and stores the result in DataManager. Retake drops the shots and returns to
 * the camera, and an optional guide overlay animates a figure outline until tapped.
 */
package com.oblefen.clonecameraandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;

/**
 * Mask screen. The first shot is the base; with a later shot's thumbnail selected, dragging a
 * finger paints where that shot shows through the base. Next makes the full-size result and opens
 * ResultActivity.
 */
public class MaskView extends Activity
{
	/**********************************************
	* definitions
	**********************************************/

	static final int		MAX_SHOTS					= 4;
	/**
	 * Brush width in dp, turned into view pixels in initialize.
	 */
	static final float		DP_BRUSH_SIZE				= 30.0f;
	static final int		GUIDE_STEP_DELAY			= 80;	// ms
	/**
	 * Thumbnail buttons and their highlight backgrounds, one slot per possible shot, indexed
	 * alike.
	 */
	static final int[]		THUMB_IDS					= { R.id.Mask_thumb_0, R.id.Mask_thumb_1, R.id.Mask_thumb_2, R.id.Mask_thumb_3 };
	static final int[]		THUMB_BACK_IDS				= { R.id.Mask_thumb_back0, R.id.Mask_thumb_back1, R.id.Mask_thumb_back2, R.id.Mask_thumb_back3 };
	// Left half of the guide man's outline in ManView units (x, y), from the top of the head down
	// to between the feet. ManView mirrors it about x = 80 for the way back.
	static final float[]	GUIDE_POINTS				= { 80, 20, 66, 24, 58, 36, 58, 50, 66, 62, 74, 66, 74, 74, 50, 80,
															40, 92, 34, 140, 46, 142, 50, 100, 52, 150, 54, 230, 74, 230, 80, 160 };

	/**********************************************
	* variables
	**********************************************/

	private DataManager	_pData						= DataManager.sharedManager();
	MaskCanvas			_maskCanvas					= null;
	Path[]				_arrMaskPath				= new Path[MAX_SHOTS];	// painted area of each shot, in view pixels
	/**
	 * 0 selects the base shot, for which painting is off.
	 */
	int					_nSelectedIdx				= 0;
	Paint				_oBrushPaint				= new Paint();
	FrameLayout			_layout						= null;
	View				_guideView					= null;
	ManView				_manView					= null;
	Handler				_handler					= new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mask_view);
		initialize();
	}

	protected void initialize()
	{
		_oBrushPaint.setAntiAlias(true);
		_oBrushPaint.setStyle(Paint.Style.STROKE);
		_oBrushPaint.setStrokeCap(Paint.Cap.ROUND);
		_oBrushPaint.setStrokeJoin(Paint.Join.ROUND);
		// At density 3.0 the stroke is 90 view pixels wide; drawing the path through a matrix
		// scales the stroke with it.
		_oBrushPaint.setStrokeWidth(DataManager.dpToPx(DP_BRUSH_SIZE, getResources()));
		_oBrushPaint.setColor(Color.BLACK);

		_layout = (FrameLayout)findViewById(R.id.mask_view_layout);
		_maskCanvas = new MaskCanvas(this);
		((FrameLayout)findViewById(R.id.viewMaskContainer)).addView(_maskCanvas);

		ArrayList<Bitmap> arrShots = _pData.getTakenImages();
		// A path is made for all four slots, so any index is valid. Slots past the shot count hide
		// both the thumbnail and its highlight.
		for(int i = 0; i < MAX_SHOTS; i++)
		{
			_arrMaskPath[i] = new Path();
			ImageButton oThumb = (ImageButton)findViewById(THUMB_IDS[i]);
			if(i < arrShots.size())
			{
				final int nIdx = i;
				oThumb.setImageBitmap(arrShots.get(i));
				oThumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectThumb(nIdx);
					}
				});
			}
			else
			{
				oThumb.setVisibility(View.GONE);
				findViewById(THUMB_BACK_IDS[i]).setVisibility(View.GONE);
			}
		}
		// Starts on the base, so touches paint nothing until a later thumbnail is chosen.
		selectThumb(0);

		findViewById(R.id.Mask_next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap oBase = _pData.getTakenImages().get(0);
				// The result has the base's full size; drawComposite stretches shots of other
				// sizes to these bounds.
				Bitmap oResult = Bitmap.createBitmap(oBase.getWidth(), oBase.getHeight(), Bitmap.Config.ARGB_8888);
				Matrix oMatrix = getFitMatrix();
				// Inverted in place, the fit matrix now maps view pixels to base pixels. Example:
				// a 3000x4000 base on a 900x1200 canvas fits at 0.3, so the inverse scales by
				// about 3.33 and a 90 px stroke becomes about 300 px wide.
				oMatrix.invert(oMatrix);
				drawComposite(new Canvas(oResult), oMatrix);
				_pData.setResultImage(oResult);

				Intent intent = new Intent(MaskView.this, ResultActivity.class);
				MaskView.this.startActivity(intent);
				MaskView.this.finish();
			}
		});

		findViewById(R.id.Mask_retake_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The views let go of the shots before they are recycled.
				DataManager.unBindResources(_layout);
				// Recycles every shot; nothing may draw them after this.
				_pData.clearTakenImages();

				Intent intent = new Intent(MaskView.this, CameraView.class);
				MaskView.this.startActivity(intent);
				MaskView.this.finish();
			}
		});

		if(_pData.isGuideOn())
			showGuide();
	}

	@Override
	protected void onDestroy()
	{
		// The guide step reposts itself, so it is removed here to keep it from running after the
		// activity is gone.
		_handler.removeCallbacks(_guideStep);
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		DataManager.unBindResources(rootView);
		super.onDestroy();
	}

	void selectThumb(int a_nIdx)
	{
		_nSelectedIdx = a_nIdx;
		// Only existing shot slots are touched. INVISIBLE keeps each highlight's space, while
		// unused slots stay GONE.
		for(int i = 0; i < _pData.getTakenImages().size(); i++)
			findViewById(THUMB_BACK_IDS[i]).setVisibility(i == a_nIdx ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Maps the base's pixels onto the mask canvas, fitted and centred.
	 */
	Matrix getFitMatrix()
	{
		Bitmap oBase = _pData.getTakenImages().get(0);
		Matrix oMatrix = new Matrix();
		// CENTER keeps the aspect ratio: the scale is the smaller of the two ratios, and the spare
		// space is split evenly. For example, a 3000x4000 base on a 900x1300 canvas scales by 0.3
		// and shifts down 50 px.
		oMatrix.setRectToRect(new RectF(0, 0, oBase.getWidth(), oBase.getHeight()),
				new RectF(0, 0, _maskCanvas.getWidth(), _maskCanvas.getHeight()), Matrix.ScaleToFit.CENTER);
		return oMatrix;
	}

	/**
	 * Draws, in the base's pixels, the base and each later shot where its path is painted.
	 * a_oViewToBmp maps the paths (view pixels) to the base's pixels, brush width included.
	 */
	void drawComposite(Canvas a_oCanvas, Matrix a_oViewToBmp)
	{
		ArrayList<Bitmap> arrShots = _pData.getTakenImages();
		Bitmap oBase = arrShots.get(0);
		RectF oRect = new RectF(0, 0, oBase.getWidth(), oBase.getHeight());
		Paint oPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// The base is drawn plain, before SRC_IN is set on the shared paint.
		a_oCanvas.drawBitmap(oBase, null, oRect, oPaint);
		oPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Index 0 is the base, and its path is never painted.
		for(int i = 1; i < arrShots.size(); i++)
		{
			if(_arrMaskPath[i].isEmpty())
				continue;
			// The brush trail is drawn into a layer, then the shot keeps only the painted pixels.
			a_oCanvas.saveLayer(oRect, null);
			// The save limits the concat to the path, so the shot below is drawn in base pixels.
			a_oCanvas.save();
			a_oCanvas.concat(a_oViewToBmp);
			a_oCanvas.drawPath(_arrMaskPath[i], _oBrushPaint);
			a_oCanvas.restore();
			// SRC_IN keeps the shot only where the layer already holds brush pixels; the outer
			// restore then lays the layer over the base.
			a_oCanvas.drawBitmap(arrShots.get(i), null, oRect, oPaint);
			a_oCanvas.restore();
		}
	}

	void showGuide()
	{
		// Inflated with the layout as parent to get its layout params, then added on top of the
		// screen.
		_guideView = getLayoutInflater().inflate(R.layout.mask_view_guide, _layout, false);
		_layout.addView(_guideView);
		_manView = (ManView)_guideView.findViewById(R.id.mask_view_guide_man);
		_manView._oAnimationPointArray = new ArrayList<PointF>();
		// GUIDE_POINTS holds x, y pairs, so its 32 values give 16 points.
		for(int i = 0; i < GUIDE_POINTS.length; i += 2)
			_manView._oAnimationPointArray.add(new PointF(GUIDE_POINTS[i], GUIDE_POINTS[i + 1]));
		// A tap on the overlay ends the animation and removes the guide for this screen.
		_guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_handler.removeCallbacks(_guideStep);
				_layout.removeView(_guideView);
			}
		});
		_handler.postDelayed(_guideStep, GUIDE_STEP_DELAY);
	}

	// Draws the outline forward point by point, then back along the mirrored side, and again.
	Runnable _guideStep = new Runnable() {
		@Override
		public void run() {
			// Example with 16 points: the index climbs from 0 to 16, one tick flips the sign, it
			// falls back to 0, and one tick flips it again. Every tick redraws the man and reposts
			// until removed.
			int nSize = _manView._oAnimationPointArray.size();
			if(_manView._nSign == 1 && _manView._nArrayIdx == nSize)
				_manView._nSign = -1;
			else if(_manView._nSign == -1 && _manView._nArrayIdx == 0)
				_manView._nSign = 1;
			else
				_manView._nArrayIdx += _manView._nSign;
			_manView.invalidate();
			_handler.postDelayed(this, GUIDE_STEP_DELAY);
		}
	};

	class MaskCanvas extends View
	{
		public MaskCanvas(Context context)
		{
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// Nothing to show once Retake has dropped the shots.
			if(_pData.getTakenImages().isEmpty())
				return;
			Matrix oMatrix = getFitMatrix();
			// Drawing in base pixels lands fitted on the view. The inverse then brings the
			// view-pixel paths back to view pixels, so the brush appears where the finger went.
			canvas.concat(oMatrix);
			oMatrix.invert(oMatrix);
			drawComposite(canvas, oMatrix);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Returns false with the base selected, so the canvas takes no touch stream.
			if(_nSelectedIdx == 0)
				return false;
			Path oPath = _arrMaskPath[_nSelectedIdx];
			// DOWN starts a new subpath in the selected shot's path. Every event, DOWN included,
			// extends it with a line to the touch point, so even a tap adds a segment.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				oPath.moveTo(event.getX(), event.getY());
			oPath.lineTo(event.getX(), event.getY());
			// The whole composite is redrawn for each touch event.
			invalidate();
			return true;
		}
	}
}
