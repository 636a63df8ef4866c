package com.oblefen.clonecameraandroid;

import android.app.Activity;

public class MoviePlayerActivity extends Activity {
}
