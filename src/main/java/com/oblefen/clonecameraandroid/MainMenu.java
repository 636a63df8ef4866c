/*
 * Shows the overlay menu panel inflated from main_menu, which MainActivity adds into its
 * container. All buttons share one click listener. It compares the clicked view by identity with
 * the stored button fields and then removes the panel, opens this app's store listing, starts the
 * movie player, opens social pages, starts an email chooser, or opens a profile in one specific
 * app when that app is installed. Activities are started through the Context passed to the
 * constructor, so that Context must be able to start activities.
 */
package com.oblefen.clonecameraandroid;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class MainMenu extends FrameLayout implements View.OnTouchListener {

    ImageButton _btnClose = null;
    ImageButton _btnRate = null;
    ImageButton _btnMove = null;
    ImageButton _btnFaceBook = null;
    ImageButton _btnTwitter = null;
    ImageButton _btnMail = null;
    ImageButton _btninsta = null;

    /**
     * Context handed to the constructor, which MainActivity passes as itself; it is used for every
     * startActivity call and for the AlertDialog.
     */
    Context _context = null;

    SharedPreferences pref;

    public MainMenu(Context context) {
        super(context);
        _context = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When no inflater service is available the layout is not inflated and initialize is
        // skipped, so every button field stays null.
        if( inflater != null ) {
            inflater.inflate(R.layout.main_menu, this);
            initialize();
        }
    }

    public MainMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if( inflater != null ) {
            inflater.inflate(R.layout.main_menu, this);
            initialize();
        }
    }

    /**
     * findViewById finds these ids only after the layout has been inflated into this view, which
     * both constructors do first; a missing id returns null, and the setOnClickListener call after
     * it throws NullPointerException.
     */
    public void initialize() {
        OnClickListener ButtonClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(v);
            }
        };

        _btnClose = (ImageButton) findViewById(R.id.menu_close_btn);
        _btnRate = (ImageButton) findViewById(R.id.menu_rate_btn);
        _btnMove = (ImageButton) findViewById(R.id.menu_move_btn);
        _btnFaceBook = (ImageButton) findViewById(R.id.info_facebook_btn);
        _btnTwitter = (ImageButton) findViewById(R.id.info_twitter_btn);
        _btnMail = (ImageButton) findViewById(R.id.info_email_btn);
        _btninsta = (ImageButton) findViewById(R.id.btnInsta);

        _btnClose.setOnClickListener(ButtonClickListener);
        _btnRate.setOnClickListener(ButtonClickListener);
        _btnMove.setOnClickListener(ButtonClickListener);
        _btnFaceBook.setOnClickListener(ButtonClickListener);
        _btnTwitter.setOnClickListener(ButtonClickListener);
        _btnMail.setOnClickListener(ButtonClickListener);
        _btninsta.setOnClickListener(ButtonClickListener);
    }

    private void onButtonClicked(View v) {
        // Buttons are matched by reference against the fields set in initialize, so a view that is
        // not among them falls through every branch and nothing happens.
        if(_btnClose == v) {
            // Resources are unbound before the panel is detached; the cast expects a ViewGroup
            // parent, such as MainActivity's container.
            DataManager.unBindResources(this);
            ((ViewGroup)getParent()).removeView(this);
        }
        else if(_btnRate == v) {
            // The market scheme asks an installed store app for this app's listing, built from the
            // running package name.
            Uri marketUri = Uri.parse("market://details?id=" + _context.getPackageName());
            Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
            try {
                _context.startActivity(i);
            }
            catch (ActivityNotFoundException e) {
                // Without a store app the store's web page opens instead.
                _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + _context.getPackageName())));
            }
        }
        else if(_btnRate == v) {

        }
        else if(_btnMove == v) {
            // Starts MoviePlayerActivity without closing this panel or finishing the host
            // activity.
            Intent intent = new Intent(_context, MoviePlayerActivity.class);
            _context.startActivity(intent);
        }
        else if(_btnFaceBook == v) {
            Uri uri = Uri.parse("http://m.facebook.com/sampleapps");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            _context.startActivity(intent);
        }
        else if(_btnTwitter == v) {
            Uri uri = Uri.parse("http://mobile.twitter.com/sampleapps");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            _context.startActivity(intent);
        }
        else if(_btnMail == v) {
            // ACTION_SEND with text/plain and EXTRA_EMAIL given as a String array lets mail apps
            // prefill the recipient, subject and body; createChooser makes the user pick a client
            // on every send.
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@sampleapps.example" });
            it.putExtra(Intent.EXTRA_SUBJECT, "");
            it.putExtra(Intent.EXTRA_TEXT, "[CloneCamera-Android]\n");
            _context.startActivity(Intent.createChooser(it, "Choose Email Client"));
        }
        else if(_btninsta == v) {
            // The intent opens the profile in one package, so it is only sent when that app is
            // installed. Otherwise a dialog offers its store page.
            if(appInstalledOrNot()) {
                // setPackage restricts the view intent to the one app that appInstalledOrNot
                // checked.
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/sampleapps"));
                shareIntent.setPackage("com.instagram.android");
                _context.startActivity(shareIntent);
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle("Instagram");
                builder.setMessage("You need to install Instagram");
                // Install opens the store listing for the missing app and closes the dialog, while
                // Cancel only closes it.
                builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        _context.startActivity(intent);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Reports whether the package used in the click handler is installed: getApplicationInfo
     * throws NameNotFoundException for an unknown package, which yields false.
     */
    private boolean appInstalledOrNot(){
        boolean app_installed = false;
        try
        {
            _context.getPackageManager().getApplicationInfo("com.instagram.android", 0 );
            app_installed = true;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            app_installed = false;
        }
        return app_installed;
    }



    /**
     * Returns false, so this listener never consumes a touch and the event passes on to normal
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
