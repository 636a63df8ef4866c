/*
 * onTouchEvent turns finger movement into translations and scales on the public matrix, then
 * invalidates. onDraw rebuilds the fit from the current drawable and view size on every draw and
 * applies matrix on top. A new image or a resized view therefore keeps the same zoom and pan
 * relative to the fit.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image fitted to the view that one finger pans and two fingers zoom. The zoom and pan live in
 * matrix, applied over the fitted image; matrix.reset() shows it unzoomed.
 */
public class TouchImageView extends ImageView {

	public Matrix matrix = new Matrix();
	Matrix _drawMatrix = new Matrix();
	float _fPrevX = 0;
	float _fPrevY = 0;
	float _fPrevDist = 0;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable oDrawable = getDrawable();
		if(oDrawable != null)
		{
			// The fitted image first, then the user's zoom and pan in view coordinates.
			_drawMatrix.setRectToRect(new RectF(0, 0, oDrawable.getIntrinsicWidth(), oDrawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			_drawMatrix.postConcat(matrix);
			setImageMatrix(_drawMatrix);
		}
		super.onDraw(canvas);
	}

	/**
	 * Follows the centre of the fingers down (pan) and, with two or more, their spread (zoom
	 * around that centre). A finger going up is left out, so the image does not jump.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent a_oEvent)
	{
		int nAction = a_oEvent.getActionMasked();
		// On ACTION_POINTER_UP the rising finger still appears in the event, so its index is
		// skipped and it is left out of the count.
		int nSkip = nAction == MotionEvent.ACTION_POINTER_UP ? a_oEvent.getActionIndex() : -1;
		int nCount = a_oEvent.getPointerCount() - (nSkip < 0 ? 0 : 1);
		float fX = 0, fY = 0, fDist = 0;
		for(int i = 0; i < a_oEvent.getPointerCount(); i++)
		{
			if(i != nSkip)
			{
				fX += a_oEvent.getX(i) / nCount;
				fY += a_oEvent.getY(i) / nCount;
			}
		}
		for(int i = 0; i < a_oEvent.getPointerCount(); i++)
		{
			if(i != nSkip)
				fDist += (float)Math.hypot(a_oEvent.getX(i) - fX, a_oEvent.getY(i) - fY);
		}
		if(nAction == MotionEvent.ACTION_MOVE)
		{
			matrix.postTranslate(fX - _fPrevX, fY - _fPrevY);
			if(nCount > 1 && _fPrevDist > 0)
				matrix.postScale(fDist / _fPrevDist, fDist / _fPrevDist, fX, fY);
			invalidate();
		}
		// Every event, including down and pointer changes, resets the base, so the next move is
		// measured from the current fingers.
		_fPrevX = fX;
		_fPrevY = fY;
		_fPrevDist = fDist;
		return true;
	}
}
