/*
 * A full-screen overlay menu that shares or saves the result bitmap taken from
 * DataManager._resultActivity. Construction inflates share_menu, routes the six wired buttons to a
 * single listener that dispatches by identity in onButtonClicked, and starts a banner and an
 * interstitial ad. Facebook and Twitter need a login first; on success, either immediately or
 * through the nested authorize listeners, a Share_TextNImage editor is added to this menu's parent
 * and the menu is hidden. Instagram and mail both write the bitmap to one fixed PNG in external
 * storage and pass its Uri to another app. Save writes a timestamped JPEG on a worker thread and
 * reports back on the UI thread through a Handler.
 */
package com.oblefen.clonecameraandroid.toolbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookEngine;
import com.facebook.android.FacebookError;
import com.flickr.android.FlickrEngine;
import com.google.analytics.tracking.android.EasyTracker;
import com.oblefen.admanager.ADManager;
import com.oblefen.clonecameraandroid.DataManager;
import com.oblefen.clonecameraandroid.PVProgress;
import com.oblefen.clonecameraandroid.R;
import com.oblefen.clonecameraandroid.settings.PVSettings;
import com.twitter.android.TwitterEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class ShareMenu extends FrameLayout implements  View.OnTouchListener   {

    ImageButton _btnClose = null;
    ImageButton _btnSave = null;
    ImageButton _btnFacebook = null;
    ImageButton _btnFlickr = null;
    ImageButton _btnTwitter = null;
    ImageButton _btnInsta = null;
    ImageButton _btnMail = null;


    /**
     * Cast to Activity in initialize and used to start activities and build dialogs, so it must be
     * an Activity.
     */
    Context _context = null;
    /**
     * Host for the progress overlay during a save.
     */
    FrameLayout _container = null;
	

	/**
	 * initialize runs only when an inflater is obtained; without one, every button field stays
	 * null.
	 */
	public ShareMenu(Context context)
	{
		super(context);
        _context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if ( layoutInflater != null)
		{
			layoutInflater.inflate(R.layout.share_menu, this);
            initialize();
		}
	}
	
	public ShareMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        _context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		if ( layoutInflater != null)
		{
			layoutInflater.inflate(R.layout.share_menu, this);
            initialize();
		}
	}
	
	public ShareMenu(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
        _context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if ( layoutInflater != null)
        {
            layoutInflater.inflate(R.layout.share_menu, this);
            initialize();
        }
	}

	/**
	 * Every button funnels into onButtonClicked, which decides what to do by comparing references.
	 * An interstitial ad is requested each time a menu is built.
	 */
	public void  initialize() {

        OnClickListener ButtonClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onButtonClicked( v );
            }


        };

		_container = (FrameLayout)findViewById(R.id.share_menu_container);
		_btnClose = (ImageButton)findViewById(R.id.share_menu_close_btn);
		_btnFacebook = (ImageButton)findViewById(R.id.share_menu_facebook_btn);
		_btnTwitter = (ImageButton)findViewById(R.id.share_menu_twitter_btn);
        _btnInsta = (ImageButton)findViewById(R.id.share_menu_insta_btn);
		_btnMail = (ImageButton)findViewById(R.id.share_menu_mail_btn);
        _btnSave = (ImageButton)findViewById(R.id.share_menu_save_btn);

        _btnClose.setOnClickListener( ButtonClickListener );
		_btnFacebook.setOnClickListener( ButtonClickListener );
		_btnTwitter.setOnClickListener( ButtonClickListener );
        _btnInsta.setOnClickListener( ButtonClickListener );
		_btnMail.setOnClickListener( ButtonClickListener );
		_btnSave.setOnClickListener( ButtonClickListener );

		setOnTouchListener(this );					// 아래에 dim 처리해서, 에드컨트롤 클릭을 막음


        LinearLayout bannercontainer = (LinearLayout) findViewById(R.id.share_banner_container);
        ADManager oAdManager = ADManager.getInstance();
        oAdManager.showBanner( ((Activity) _context), bannercontainer );
        oAdManager.showInterstitial( ((Activity) _context));
	}


    /*
                페북 트위터 등에 포스팅할 이미지와 텍스트를 설정하는 화면을 표시
     */
    private void showFBInputDialog()
    {
        // The editor goes into this menu's parent, not into this view, so it stays visible when
        // the menu is hidden. The menu must therefore already be attached to a ViewGroup when this
        // runs. _paranetView gives the editor a reference back to this menu.
        Share_TextNImage view = new Share_TextNImage( _context);
        view._paranetView = this;
        view.setType( Share_TextNImage.E_SHARE_TEXTNIMAGE_TYPE.E_SHARE_TEXTNIMAGE_TYPE_FACEBOOK );
        ((ViewGroup)this.getParent()).addView( view );
        this.setVisibility( View.INVISIBLE );
    }

    private void showTWInputDialog()
    {
        // Same steps as the Facebook editor, with the Twitter type.
        Share_TextNImage view = new Share_TextNImage( _context);
        view._paranetView = this;
        view.setType( Share_TextNImage.E_SHARE_TEXTNIMAGE_TYPE.E_SHARE_TEXTNIMAGE_TYPE_TWITTER);
        ((ViewGroup)this.getParent()).addView( view );
        this.setVisibility( View.INVISIBLE );
    }

    private void showFlickrDialog()
    {
    }


    /**
     * A view that matches none of the cached buttons falls through every branch and does nothing.
     */
    private void  onButtonClicked( View v ){
        if( _btnClose == v) {
			((ViewGroup)this.getParent()).removeView( this );
        }
        else if ( _btnFacebook == v ){
            // When already logged in, the analytics event is sent and the editor opens. Otherwise
            // FBAuthorizeListener.onComplete opens the editor after login, and that path sends no
            // analytics event.
            if (FacebookEngine.getInstance().isLogin()) {

                // google analytics
                if ( PVSettings.B_GOOLGE_ALNALYTICS_ON )
                    EasyTracker.getTracker().sendEvent("result_action", "share", "share_FB", 0L);

                showFBInputDialog();
            } else {
                FacebookEngine.getInstance().login(DataManager._resultActivity, new FBAuthorizeListener());
            }
        }
        else if ( _btnInsta == v ){

            // google analytics
            if ( PVSettings.B_GOOLGE_ALNALYTICS_ON )
                EasyTracker.getTracker().sendEvent("result_action", "share", "share_insta", 0L);

            // 이미지를 저장한다.
            SaveImagefileForInstagram(DataManager._resultActivity.getResultBitmapImage());
            // This path is built separately from the one in SaveImagefileForInstagram, and the two
            // must stay identical.
            File fileCache = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"clonecamera.png");
            Uri uri = Uri.fromFile(fileCache);

            shareInstagram(uri);
        }
        else if (  _btnTwitter == v ) {
            // The parent activity is set on every tap, before both isLogin and login.
            TwitterEngine.getInstance().setParentActivity( DataManager._resultActivity );
			if (TwitterEngine.getInstance().isLogin()) {

                // google analytics
                if ( PVSettings.B_GOOLGE_ALNALYTICS_ON )
                    EasyTracker.getTracker().sendEvent("result_action", "share", "share_TW", 0L);

                showTWInputDialog();
			} else {
				// The listener is installed only on the login path, and
				// TWAuthorizeListener.onLoginSuccess then opens the editor.
				TwitterEngine.getInstance().setListener(new TWAuthorizeListener());
				TwitterEngine.getInstance().login();
			}
		}else if (  _btnMail == v ) {
            // Mail reuses the same fixed PNG as Instagram, so each share overwrites the previous
            // one.
            SaveImagefileForInstagram( DataManager._resultActivity.getResultBitmapImage());
            _context.getFilesDir();
            File fileCache = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"clonecamera.png");
            Uri uri = Uri.fromFile(fileCache);
            Intent it = new Intent(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_EMAIL, "");
            it.putExtra(Intent.EXTRA_SUBJECT, "[CloneCamera-Android]");
            it.putExtra(Intent.EXTRA_TEXT, "");
            it.putExtra(Intent.EXTRA_STREAM, uri);
            it.setType("image/png");
            _context.startActivity(Intent.createChooser(it, "Choose Email Client"));
        }
        else if (  _btnSave == v ) {
            // The bar is shown in _container and animated toward 99 while the save runs. It
            // reaches 100 only in the posted runnable, after the file work has finished.
            PVProgress.getInstance(_context).setDelegate( DataManager._resultActivity );
            PVProgress.getInstance(_context).showProgress( _container );
            PVProgress.getInstance(_context).setProgress( 0 );
            PVProgress.getInstance(_context).updateProgressTo( 99 );

            // onClick runs on the UI thread, so this Handler is bound to the UI Looper, and the
            // posted runnable can touch views and show Toasts.
            final Handler h = new Handler();
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // JPEG compression happens on the worker thread to keep it off the UI thread.
                    final File file = SaveImagefile(DataManager._resultActivity.getResultBitmapImage());
                    h.post(new Runnable() {
                        public void run() {
                            PVProgress.getInstance(_context).updateProgressTo( 100 );
                            // SaveImagefile returns null after any exception while writing or any
                            // failure to close the stream.
                            if ( file == null )
                                Toast.makeText( _context, "Failed to save the image\n", Toast.LENGTH_SHORT).show();
                            else {
                                // The media scanner broadcast makes gallery apps pick up the new
                                // file.
                                DataManager._resultActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                Toast.makeText(_context, "Image is saved complete", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }



    /**
     * Returns the JPEG file written under CloneCamera in external storage, or null on failure.
     * Only the single leaf directory is created, and a failure there surfaces as an exception from
     * createNewFile, which yields null.
     */
    public File SaveImagefile(Bitmap a_Bitmap) {

        Calendar c = Calendar.getInstance();
        File DirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CloneCamera/");
        // Fields are concatenated without padding. For example, hour 9, minute 5 and second 7
        // contribute "957". The name has one-second resolution; a name already taken gets a
        // counter, as in "..957_1.jpg", so no earlier picture is overwritten.
        String strName = String.valueOf(c.get(Calendar.YEAR)) + String.valueOf(c.get(Calendar.MONTH)) + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + String.valueOf(c.get(Calendar.MINUTE)) + String.valueOf(c.get(Calendar.SECOND));
        // Calendar.MONTH counts from 0, so a picture taken in March contributes 2 to the name.
        File fileCheck = new File( DirPath, strName + ".jpg");

        OutputStream out = null;
        try {
            DirPath.mkdir();//경로 없을시 생성.
            // createNewFile returns false when the name exists, so the loop tries _1, _2 and so on
            // until one is created atomically.
            for (int n = 1; !fileCheck.createNewFile(); n++)
                fileCheck = new File( DirPath, strName + "_" + n + ".jpg");
            out = new FileOutputStream(fileCheck);
            // Quality 90 on the 0 to 100 JPEG scale.
            a_Bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out); //이미지 압축
        } catch (Exception e) {
            fileCheck = null;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                fileCheck = null;
            }
        }

        return fileCheck;
    }

    /**
     * Consuming every touch stops touches on this overlay from reaching views underneath.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event){
		return true;
	}



    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent; returning
     * normally means it is installed.
     */
    private boolean appInstalledOrNot()  {
        boolean app_installed = false;
        try {
            _context.getPackageManager().getApplicationInfo("com.instagram.android", 0);
            app_installed = true;
        }
        catch ( PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * setPackage sends the intent straight to Instagram with no chooser. When Instagram is
     * missing, a dialog offers the store page instead.
     */
    private void shareInstagram( Uri uri) {
        if ( appInstalledOrNot() ) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setPackage("com.instagram.android");
            _context.startActivity(shareIntent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            builder.setTitle("Instagram");
            builder.setMessage("You need to install Instagram");
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    _context.startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * Overwrites the same fixed file on each call, because FileOutputStream truncates an existing
     * file. Errors are only logged, so callers go on to share the Uri whatever happened. PNG is
     * lossless, so the quality value of 100 has no effect.
     */
    public void  SaveImagefileForInstagram(Bitmap a_Bitmap){

        _context.getFilesDir();
        File fileCache = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"clonecamera.png");


        OutputStream out = null;
        try {
            fileCache.createNewFile();
            out = new FileOutputStream(fileCache);
            a_Bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); //이미지 압축
        } catch (Exception e) {
            Log.e("", e.toString());
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Receives the result of FacebookEngine.login. Success opens the editor, both kinds of error
     * are shown in a dialog on the result activity, and cancelling does nothing.
     */
    public class FBAuthorizeListener implements Facebook.DialogListener
    {
        public FBAuthorizeListener(){}

        @Override
        public void onComplete(Bundle values)
        {
            showFBInputDialog();
        }

        @Override
        public void onFacebookError(FacebookError e)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(DataManager._resultActivity);
            builder.setTitle("Facebook");
            builder.setMessage(e.toString());
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

        @Override
        public void onError(DialogError e)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(DataManager._resultActivity);
            builder.setTitle("Facebook");
            builder.setMessage(e.toString());
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

        @Override
        public void onCancel()
        {

        }
    }

    /**
     * Receives the result of TwitterEngine.login. Unlike the Facebook listener, a failure shows a
     * fixed message rather than the exception text.
     */
    public class TWAuthorizeListener implements TwitterEngine.TwitterEngineListener
    {

        public TWAuthorizeListener(){}

        @Override
        public void onLoginSuccess()
        {
            showTWInputDialog();
        }

        @Override
        public void onLoginFailed(Exception e)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(DataManager._resultActivity);
            builder.setTitle("Twitter");
            builder.setMessage("Login Failed");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }


    /**
     * On failure, shows the exception text in a dialog on the result activity, in the same way as
     * the Facebook listener.
     */
    public class FlickrAuthorizeListener implements FlickrEngine.FlickrEngineListener {
        @Override
        public void onLoginSuccess() {
            showFlickrDialog();
        }

        @Override
        public void onLoginFailed(Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DataManager._resultActivity);
            builder.setTitle("Flickr");
            builder.setMessage(e.toString());
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }

}
