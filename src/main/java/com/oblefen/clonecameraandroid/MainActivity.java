/*
 * Runs the app's home screen. onCreate builds a fullscreen window, prepares the shared DataManager
 * (preferences, screen size, app context and a memory clear) and wires every button. Each button
 * then opens an external page, starts another activity and finishes this one, or adds a MainMenu
 * or MainSetting overlay into _container. On each start except the first after creation an
 * interstitial ad is shown, and starts and stops are reported to the analytics tracker when the
 * settings flag allows it. A back press closes the menu overlay before leaving, and onDestroy
 * unbinds resources across the whole view tree.
 */
package com.oblefen.clonecameraandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.oblefen.admanager.ADManager;
import com.oblefen.clonecameraandroid.settings.PVSettings;
import com.oblefen.license.PVLicense;

public class MainActivity extends Activity{
    private static final String TAG = "CloneCam_Main";

    /**
     * True only between onCreate and the first onStart, so the interstitial is skipped when the
     * screen first appears and shown on every later start, such as a return from another activity.
     */
    boolean _isFirstInitialize;

    public final int MARGIN_ICON_RIGHT = 10;
    public final int MARGIN_ICON_LEFT = 10;
    private ImageButton _btnInstagram = null;
    private ImageButton _btnTutorial = null;
    private ImageButton _btnTw = null;
    public RelativeLayout _container = null;
    MainMenu _mainMenu = null;

    Context _context = null;
    private PVLicense _licenseModule = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // On the first start after onCreate the flag is still true and no ad is shown; clearing it
        // here makes each later restart show one.
        if(_isFirstInitialize == false) ADManager.getInstance().showInterstitial(this);
        _isFirstInitialize = false;

        if(PVSettings.B_GOOLGE_ALNALYTICS_ON) {
            EasyTracker.getInstance().activityStart(this);
        }
    }

    /**
     * Paired with the activityStart call in onStart under the same flag, so the tracker receives
     * matching start and stop events.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(PVSettings.B_GOOLGE_ALNALYTICS_ON) {
            EasyTracker.getInstance().activityStop(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isFirstInitialize = true;

        // The hardware acceleration flag exists only from Honeycomb on, so older devices skip it.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // Window features must be requested before setContentView, so the title bar removal and
        // the fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        _context = this;

        DataManager.sharedManager().initPreference(this);
        _container = (RelativeLayout)findViewById(R.id.mainActivity_container);

        // The default display's size at creation is stored in DataManager as the window width and
        // height.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DataManager.setWinWidth(display.getWidth());
        DataManager.setWinHeight(display.getHeight());

        DataManager.sharedManager().cccore.setAppContext(this.getApplicationContext());

        DataManager.sharedManager().clearMemory();

        // For instagram
        _btnInstagram = (ImageButton)findViewById(R.id.btnMainGallery);
        _btnInstagram.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInstagram();
            }
        });

        _btnTutorial = (ImageButton)findViewById(R.id.btnMainFb);
        _btnTutorial.setOnClickListener( new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tutorial replaces this screen, and finish removes the home activity from the
                // back stack.
                Intent intent = new Intent(MainActivity.this, TutorialMenu.class);
                startActivity(intent);
                finish();
            }
        });

        _btnTw = (ImageButton)findViewById(R.id.btnMainTw);
        _btnTw.setOnClickListener( new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a social profile page in whatever app handles web links.
                Uri uri = Uri.parse("http://mobile.twitter.com/sampleapps");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        final CCImageButton btnCamera = (CCImageButton)findViewById(R.id.btnMainCamera);
        btnCamera.setOnClickListener(new CCImageButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(MainActivity.this, CameraView.class);
                // The Handler is built on the UI thread, so the posted runnable runs on the main
                // thread 200 ms after the tap, starts the camera activity and then finishes this
                // screen.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                        finish();
                    }
                }, 200);
            }
        });

        CCScaleButton btnMainMenu = (CCScaleButton)findViewById(R.id.btnMainMenu);
        btnMainMenu.setOnClickListener(new CCScaleButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_mainMenu != null) {
                    _mainMenu = null;
                }
                // Each tap builds a fresh menu and adds it over the container, filling the parent;
                // _mainMenu keeps the newest one so onBackPressed can close it.
                _mainMenu = new MainMenu(MainActivity.this);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                _container.addView(_mainMenu, lp);
            }
        });

        CCScaleButton btnMainSetting = (CCScaleButton)findViewById(R.id.btnMainSetting);
        btnMainSetting.setOnClickListener(new CCScaleButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings overlay is not kept in a field; it removes itself from the
                // container when its close button is tapped.
                MainSetting mainSetting = new MainSetting(MainActivity.this);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                _container.addView(mainSetting, lp);
            }
        });

        LinearLayout bannercontainer = (LinearLayout)findViewById(R.id.main_banner_container);

        // ADManager is obtained as a shared instance, and the banner is placed into the
        // main_banner_container layout.
        ADManager oAdManager = ADManager.getInstance();
        oAdManager.showBanner(this, bannercontainer);
    }

    @Override
    protected void onDestroy() {
        // The content view is the root of everything setContentView inflated, including any
        // overlays still in _container, so all of it is unbound before the activity is destroyed.
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        DataManager.unBindResources(rootView);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // getParent is non-null only while the menu is still attached. Once the menu has closed
        // itself through its own close button, back falls through to the default behavior, which
        // finishes the activity.
        if(_mainMenu != null && _mainMenu.getParent() != null) {
            DataManager.unBindResources(_mainMenu);
            _container.removeView(_mainMenu);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    private void openInstagram() {
        // The link is sent as a plain view intent, so any browser or app that handles it opens it.
        Uri uri = Uri.parse("http://web.stagram.com/tag/clonecamera");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, and that
     * case yields false.
     */
    private boolean appInstalledOrNot(){
        boolean app_installed = false;
        try
        {
            getPackageManager().getApplicationInfo("com.instagram.android", 0 );
            app_installed = true;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            app_installed = false;
        }
        return app_installed;
    }
}
