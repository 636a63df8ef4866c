package com.oblefen.clonecameraandroid;

import android.app.Activity;

public class MaskView extends Activity {
}
