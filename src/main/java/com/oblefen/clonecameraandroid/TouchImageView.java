package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	public Matrix matrix = new Matrix();

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
