package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;

public class EdittingImageView extends ImageView {

	public String _filterName = null;
	Rect _cropRect = null;

	public EdittingImageView(Context context) {
		super(context);
	}

	public Rect getCropRect()
	{
		return _cropRect;
	}

	public void setCropRect(Rect a_oRect)
	{
		_cropRect = a_oRect;
	}
}
