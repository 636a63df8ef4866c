package com.oblefen.clonecameraandroid;

import android.app.Activity;

public class CameraView extends Activity {
}
