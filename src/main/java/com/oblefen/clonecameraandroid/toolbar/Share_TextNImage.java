/*
 * A popup that lets the user add a caption to the result bitmap and share it to Facebook or
 * Twitter. The constructor inflates the layout and wires up the buttons, a character counter and
 * the keyboard. The caller must set _paranetView and then call setType, which picks the title and
 * lays a dimming backdrop over that view's parent. Confirm posts to Facebook asynchronously,
 * reporting through ImageUploadListener to FaceBookHandler, which shows a toast and dismisses;
 * Twitter posts and dismisses at once. dismiss undoes the keyboard, indicator, parent visibility
 * and backdrop before detaching.
 */
package com.oblefen.clonecameraandroid.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookEngine;
import com.facebook.android.FacebookError;
import com.oblefen.clonecameraandroid.CCImageButton;
import com.oblefen.clonecameraandroid.DataManager;
import com.oblefen.clonecameraandroid.PVIndicator;
import com.oblefen.clonecameraandroid.R;
import com.twitter.android.TwitterEngine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class Share_TextNImage extends SubPopup {
	enum E_SHARE_TEXTNIMAGE_TYPE
	{
		E_SHARE_TEXTNIMAGE_TYPE_FACEBOOK,
		E_SHARE_TEXTNIMAGE_TYPE_TWITTER
	};
	
	View _backGround = null;
	View _titleFaceBook = null;
    View _titleTwitter = null;
	TextView _textCount = null;
	EditText _editText = null;
	CCImageButton _btnConfirm = null;
	CCImageButton _btnCancel = null;
	CCImageButton _btnLogout = null;
	
	
	ImageView _thumbnail = null;
	
	FaceBookHandler _handler = null;
	
	E_SHARE_TEXTNIMAGE_TYPE _mode = E_SHARE_TEXTNIMAGE_TYPE.E_SHARE_TEXTNIMAGE_TYPE_FACEBOOK;
	
	/**
	 * Must be set by the caller before setType, which reads its parent; dismiss makes it visible
	 * again and clears it.
	 */
	public View _paranetView = null;
	
	public Share_TextNImage(Context context) {
		super(context);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(li != null)
		{
			li.inflate(R.layout.share_text_n_image, this);
			initialize();
		}
	}
	public Share_TextNImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(li != null)
		{
			li.inflate(R.layout.share_text_n_image, this);
			initialize();
		}
	}
	
	public void dismiss()
	{
		// The keyboard is hidden first because hideKeyboard needs this view's window token, which
		// is only available while the popup is still attached; super.dismiss detaches it last.
		hideKeyboard();
		PVIndicator indi = PVIndicator.getInstance(_context);
		indi.stopAnimation();
		if(_paranetView != null)
		{
			_paranetView.setVisibility(View.VISIBLE);
			_paranetView = null;
		}
		// Null after an earlier dismiss, so a second call skips the removal instead of touching a
		// detached backdrop.
		if(_backGround != null)
		{
			((ViewGroup)_backGround.getParent()).removeView(_backGround);
			_backGround = null;
		}
		super.dismiss();
	}
	
	protected void initialize()
	{
		_handler = new FaceBookHandler();
		_backGround = new View(_context);
		_titleFaceBook = findViewById(R.id.share_textnimage_title_facebook);
        _titleTwitter = findViewById(R.id.share_textnimage_title_twitter);
		_textCount = (TextView)findViewById(R.id.share_textnimage_text_count);
		_editText = (EditText)findViewById(R.id.share_textnimage_edittext);
		_thumbnail = (ImageView)findViewById(R.id.share_textnimage_thumbnail);
		
		_btnConfirm = (CCImageButton)findViewById(R.id.share_textnimage_confirm);
		_btnCancel = (CCImageButton)findViewById(R.id.share_textnimage_cancel);
		_btnLogout = (CCImageButton)findViewById(R.id.share_textnimage_logout_btn);
		
		OnClickListener ButtonClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonClicked(v);
			}
		};
		_btnConfirm.setOnClickListener(ButtonClickListener);
		// Stays disabled until the watcher below sees at least one character, so an empty caption
		// cannot be confirmed.
		_btnConfirm.setEnabled(false);
		_btnCancel.setOnClickListener(ButtonClickListener);
		_btnLogout.setOnClickListener(ButtonClickListener);
		
		_editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				int len = _editText.length();
				if(len == 0)
				{
					_btnConfirm.setEnabled(false);
				}
				else
				{
					_btnConfirm.setEnabled(true);
				}
				// Shows the length against 90, e.g. 12 characters gives "12/90".
				_textCount.setText(_editText.length() + "/90");
			}
		});
		
		_thumbnail.setImageBitmap(DataManager._resultActivity.getResultBitmapImage());
		
		// show the keyboard once the view has been laid out
		Handler oHandler = new Handler();
		Runnable oRunnable = new Runnable() {
			
			@Override
			public void run() {

				showKeyboard();
			}
		};
		oHandler.post(oRunnable);
	}
	
	private void showKeyboard()
	{

		_editText.setFocusable(true);
		_editText.requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until hideKeyboard closes it explicitly.
		imm.showSoftInput(_editText, InputMethodManager.SHOW_FORCED);
		
	}
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}
	
	public void setType(E_SHARE_TEXTNIMAGE_TYPE a_eType)
	{
		// Only the other platform's title is hidden, and the counter stays visible only in Twitter
		// mode.
		if(a_eType == E_SHARE_TEXTNIMAGE_TYPE.E_SHARE_TEXTNIMAGE_TYPE_TWITTER)
		{
			_titleFaceBook.setVisibility(View.INVISIBLE);
		}
		else
		{
		
		    _titleTwitter.setVisibility(View.INVISIBLE);
		    _textCount.setVisibility(View.INVISIBLE);
		}
		
		_mode = a_eType;
		
		// _paranetView must be set and attached here. The backdrop copies the layout params of its
		// parent and is added to that parent on top of the children already there. Because it is
		// clickable, it takes the touches meant for the views beneath it. An alpha of 175 out of
		// 255 makes it about 69 percent opaque black.
		FrameLayout.LayoutParams oLayoutParams = (FrameLayout.LayoutParams)((ViewGroup)_paranetView.getParent()).getLayoutParams();
		_backGround.setLayoutParams(oLayoutParams);
		_backGround.setClickable(true);
		_backGround.setBackgroundColor(Color.argb(175, 0, 0, 0));
		((ViewGroup)_paranetView.getParent()).addView(_backGround);
	}
	
	private void onButtonClicked(View v)
	{
		if(v == _btnConfirm)
		{
			switch (_mode) {
			case E_SHARE_TEXTNIMAGE_TYPE_FACEBOOK:
				// The indicator runs on the result screen while the upload is in flight. The popup
				// stays open until FaceBookHandler dismisses it, so only the keyboard is hidden
				// now.
				PVIndicator indi = PVIndicator.getInstance(_context);
				indi.startAnimation(DataManager._resultActivity._container);
				FacebookEngine.getInstance().feedWithImage(DataManager._resultActivity.getResultBitmapImage(), _editText.getText().toString(), new ImageUploadListener());
				hideKeyboard();
				break;
			case E_SHARE_TEXTNIMAGE_TYPE_TWITTER:
				// Twitter gets no result callback here, so the popup closes right after the call.
				TwitterEngine.getInstance().write(_editText.getText().toString(), DataManager._resultActivity.getResultBitmapImage());
				dismiss();
				break;
			default:
				break;
			}
		}
		else if(v == _btnCancel)
		{
			dismiss();
		}
		else if(v == _btnLogout)
		{
			// Logout only reaches the Facebook engine; in Twitter mode the button just closes the
			// popup.
			switch (_mode) {
			case E_SHARE_TEXTNIMAGE_TYPE_FACEBOOK:
				FacebookEngine.getInstance().logout();
				break;
			default:
				break;
			}
			dismiss();
		}
	}
	
	  /**
	   * Each callback only sends a code to _handler, 0 for success and 1 for any failure. The
	   * toast and the dismiss then run on the looper thread that created the handler, not on the
	   * thread that delivers the callback.
	   */
	  public class ImageUploadListener implements AsyncFacebookRunner.RequestListener {

	        @Override
	        public void onComplete(String response, Object state) {

	            Share_TextNImage.this._handler.sendEmptyMessage(0);

	        }

	        @Override
	        public void onIOException(IOException e, Object state) {

	        	Share_TextNImage.this._handler.sendEmptyMessage(1);

	        }

	        @Override
	        public void onFileNotFoundException(FileNotFoundException e,
	                Object state) {
	        	Share_TextNImage.this._handler.sendEmptyMessage(1);

	        }

	        @Override
	        public void onMalformedURLException(MalformedURLException e,
	                Object state) {

	        	Share_TextNImage.this._handler.sendEmptyMessage(1);
	        }

	        @Override
	        public void onFacebookError(FacebookError e, Object state) {
	        	Share_TextNImage.this._handler.sendEmptyMessage(1);
	        }

	    }
	
	/**
	 * Created in initialize on the constructing thread. Any what other than 0 counts as a failure,
	 * and both outcomes close the popup, which also stops the indicator.
	 */
	class FaceBookHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                Toast.makeText(Share_TextNImage.this._context,  "Image was uploaded successfully.\n",
                        Toast.LENGTH_SHORT).show();
            } else {
            	Toast.makeText(Share_TextNImage.this._context,  "Failed to upload Image\n", Toast.LENGTH_SHORT).show();
            }

                 dismiss();

        }
    }
}
