/*
 * Displays the bitmap under edit stretched over the whole view. onDraw recomputes the image matrix
 * on every draw from either the crop rect or the full drawable bounds, and setCropRect triggers
 * that redraw; null returns to the whole bitmap.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The image being edited. With a crop rect (in bitmap pixels) it shows just that part of its
 * bitmap filling the view, else the whole bitmap.
 */
public class EdittingImageView extends ImageView {

	public String _filterName = null;
	Rect _cropRect = null;
	Matrix _drawMatrix = new Matrix();

	public EdittingImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public Rect getCropRect()
	{
		return _cropRect;
	}

	public void setCropRect(Rect a_oRect)
	{
		_cropRect = a_oRect;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable oDrawable = getDrawable();
		if(oDrawable != null)
		{
			RectF oSrc = _cropRect != null ? new RectF(_cropRect)
					: new RectF(0, 0, oDrawable.getIntrinsicWidth(), oDrawable.getIntrinsicHeight());
			// FILL scales each axis separately, so the aspect ratio is not kept: a 200x100 crop in
			// a 400x400 view scales by 2 across and 4 down, with the crop's top-left moved to the
			// origin.
			_drawMatrix.setRectToRect(oSrc, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.FILL);
			setImageMatrix(_drawMatrix);
		}
		super.onDraw(canvas);
	}
}
