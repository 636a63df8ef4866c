/*
 * A yes/no popup view that inflates its layout into itself, shows a title and message, and passes
 * button taps to a PopupDialogListener. Each constructor inflates popup_dialog before calling
 * initialize, because initialize looks up the two buttons and two text views among the inflated
 * children and gives both buttons one shared click handler. Callers set the text and a listener,
 * add the view to a parent, and call dismiss to remove it. Taps that arrive before a listener is
 * set are dropped.
 */
package com.oblefen.clonecameraandroid.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.oblefen.clonecameraandroid.CCTextView;
import com.oblefen.clonecameraandroid.R;

public class PopupDialog extends FrameLayout {

	CCTextView _titleView = null;
	CCTextView _textView = null;
	ImageButton _btnYes = null;
	ImageButton _btnNo = null;
	/**
	 * Receives yes/no taps. It can be replaced at any time, since the click handler reads it when
	 * a tap happens.
	 */
	PopupDialogListener _btnListener = null;

	public PopupDialog(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
        {
        	inflater.inflate(R.layout.popup_dialog, this);
        }
        initialize();
	}

    public PopupDialog(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
        {
        	inflater.inflate(R.layout.popup_dialog, this);
        }
        initialize();
    }

    public PopupDialog(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
        {
        	inflater.inflate(R.layout.popup_dialog, this);
        }
        initialize();
    }
    
    /**
     * Removes this view from its parent, so the popup must currently be attached to a ViewGroup.
     */
    public void dismiss()
    {
    	ViewGroup viewGroup = (ViewGroup)this.getParent();
    	viewGroup.removeView(this);
    }
    
    /**
     * The message comes first and the title second.
     */
    public void setText(String text,String title)
    {
    	_textView.setText(text);
    	_titleView.setText(title);
    }
    
    public void setListener(PopupDialogListener savePopupListener)
    {
    	_btnListener = savePopupListener;
    }
    
    private void initialize()
    {
    	_btnYes = (ImageButton)findViewById(R.id.popup_yes_btn);
    	_btnNo = (ImageButton)findViewById(R.id.popup_no_btn);
    	_textView = (CCTextView)findViewById(R.id.popup_text);
    	_titleView = (CCTextView)findViewById(R.id.popup_title);
    		
		// One handler serves both buttons and tells them apart by comparing the view's reference
		// with the stored buttons.
		OnClickListener btnListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(_btnListener != null)
				{
					if(view == _btnYes)
						_btnListener.onYesBtnClicked(view);
					else if( view == _btnNo )
						_btnListener.onNoBtnClicked(view);
				}
			}
		};    		    		
		
		_btnYes.setOnClickListener(btnListener);
		_btnNo.setOnClickListener(btnListener);
	}
}
