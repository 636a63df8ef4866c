package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.widget.FrameLayout;

public class TutorialContent extends FrameLayout {

	public TutorialContent(Context context, TutorialMenu a_oMenu, int a_nGuide, int a_nIndex) {
		super(context);
	}
}
