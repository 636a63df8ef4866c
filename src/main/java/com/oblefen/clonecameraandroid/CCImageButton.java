/*
 * A RelativeLayout that acts as a button and holds one prebuilt child layout for each of its three
 * states: normal, pressed and selected. Each layout is a centred stack of an optional background,
 * image and text, read from the R.styleable.custom attributes. Only one state's layout is attached
 * at a time: setPressed and setSelected call changeLayout, which swaps the children. A touch
 * listener drives the pressed state and shrinks the view to 70% on touch down. It scales the view
 * back when the touch is released inside its bounds or drags out of them, and returns false so the
 * view's own touch handling still runs.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.Log;

import java.util.Hashtable;

public class CCImageButton extends RelativeLayout {

	Drawable _bgDrawable = null;
	/**
	 * Per-state tables, filled by setLayout: the layout to attach for each state, and that
	 * layout's main image and text views, which the constructor sizes and styles afterwards.
	 */
	Hashtable<E_CC_IMAGE_BUTTON_STATE, ViewGroup>  _stateLayoutList = null;
	Hashtable<E_CC_IMAGE_BUTTON_STATE, ImageView>  _mainImageViewList = null;
	Hashtable<E_CC_IMAGE_BUTTON_STATE, TextView> _textViewList = null;
	
	boolean _isUpAnimating = false; 
	
	/**
	 * Only the tables and the touch listener are set up here and the XML attributes are not read.
	 * setLayout must therefore be called for each state before the view is pressed or selected,
	 * because changeLayout looks the state up.
	 */
	public CCImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	

	}

	public CCImageButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		if(!isInEditMode())
		{
			init();
			int sourceWith = 0;
			int sourceHeight = 0;
			Drawable sourceDrawable = null;
			String sourceText = null;
			Drawable bgDrawable = null;
			int textColor = 0;

			Drawable sourceDrawablePressed = null;
			String sourceTextPressed = null;
			Drawable bgDrawablePressed = null;
			int textColorPressed = 0;

			Drawable sourceDrawableSelected = null;
			String sourceTextSelected = null;
			Drawable bgDrawableSelected = null;
			int textColorSelected = 0;

			int textSize ;
			int textMargin = 0;
			
			
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
			        R.styleable.custom);
			// Text whose colour attributes are left out is drawn in cc_white.
			int nDefaultColor = context.getResources().getColor(R.color.cc_white);
			textColor = textColorPressed = textColorSelected = nDefaultColor;
        
			
			// The default text size is 12sp converted to pixels. With a scaledDensity of 2.0 this
			// gives 24 px, which is used unless the attribute at index 2 is set.
			DisplayMetrics metrics =  context.getResources().getDisplayMetrics();
			textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics );

			// getIndex returns only the attributes present in the XML, as indexes into
			// R.styleable.custom, so any attribute left out keeps the default set above.
			int N = typedArray.getIndexCount();
		    for (int i = 0; i < N; ++i) 
		    {
		        int attr = typedArray.getIndex(i);
		        switch (attr)
		        {
		        case 0:
		        	// Used as the width of every state's main image; when the attribute is absent
		        	// it stays 0 and the images stay zero-sized.
		        	sourceWith =  typedArray.getDimensionPixelSize(0, 0);
		        	break;
		        case 1:
		        	sourceHeight =  typedArray.getDimensionPixelSize(1, 0);
		        	break;
		        case 2:
		        	textSize =  typedArray.getDimensionPixelSize(2, textSize);
		        	break;
		        case 3:
		        	textMargin =typedArray.getDimensionPixelSize(3, 0);
		        	break;	        	
		        case 4:
		        	bgDrawable = typedArray.getDrawable(attr);
		        	break;
		        case 5:
		        	sourceDrawable = typedArray.getDrawable(attr);
		        	break;
	        	case 6:
	        		textColor = typedArray.getColor(attr, nDefaultColor);
	        		break;
	        	case 7:
	        		sourceText = typedArray.getString(attr);
	        		break;
	        	case 8:
	        		bgDrawablePressed = typedArray.getDrawable(attr);
	        		break;
	        	case 9:
	        		sourceDrawablePressed = typedArray.getDrawable(attr);
	        		break;		        		
	        	case 10:
	        		sourceTextPressed = typedArray.getString(attr);
	        		break;
	        	case 11:
	        		textColorPressed = typedArray.getColor(11, nDefaultColor);
	        		break;	        		
	        	case 12:
	        		bgDrawableSelected = typedArray.getDrawable(attr);
	        		break;
	        	case 13:
	        		sourceDrawableSelected = typedArray.getDrawable(attr);
	        		break;
	        	case 14:
	        		sourceTextSelected = typedArray.getString(attr);
	        		break;
	        	case 15:
	        		textColorSelected = typedArray.getColor(attr, nDefaultColor);
	        		break;
		        }
		    }
		   
		    // Normal 상태여기서 제대로 이미지 뷰랑 텍스트 뷰 설정 됨 .
			setLayout(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_NORMAL, bgDrawable , sourceDrawable, sourceText);
			setLayout(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_PRESSED, bgDrawablePressed , sourceDrawablePressed, sourceTextPressed);
			setLayout(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_SELECTED, bgDrawableSelected , sourceDrawableSelected, sourceTextSelected);
						
			// Text styling is applied only when the normal state has text. The pressed and
			// selected text views are then used without a check, so those states must define text
			// as well.
			TextView textView = getTextViewWithState(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_NORMAL );
			if( textView != null )
			{
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize );
				textView.setTextColor(textColor);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)textView.getLayoutParams();
				// The margin separates the text from the image above it in the vertical stack.
				lp.topMargin = textMargin;
				
				textView = getTextViewWithState(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_PRESSED );
				textView.setTextColor(textColorPressed);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize );
				lp = (LinearLayout.LayoutParams)textView.getLayoutParams();
				lp.topMargin = textMargin;
				
				textView = getTextViewWithState(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_SELECTED );
				textView.setTextColor(textColorSelected);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize );
				lp = (LinearLayout.LayoutParams)textView.getLayoutParams();
				lp.topMargin = textMargin;
			}
				
			ImageView imageView = getMainImageViewWithState(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_NORMAL);
			if(imageView != null)
			{
				// Images start at 0 by 0 in setLayout, and here all three get the same size. For
				// example, a width and height of 48 px make each state's image 48 by 48.
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				lp.width = sourceWith;
				lp.height = sourceHeight;
				imageView.setLayoutParams(lp);
			
				imageView = getMainImageViewWithState(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_PRESSED );
				lp = imageView.getLayoutParams();
				lp.width = sourceWith;
				lp.height = sourceHeight;
				imageView.setLayoutParams(lp);
			
				imageView = getMainImageViewWithState(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_SELECTED );
				lp = imageView.getLayoutParams();
				lp.width = sourceWith;
				lp.height = sourceHeight;
				imageView.setLayoutParams(lp);
			}
				
			// The normal layout is attached last, after every view it contains has been sized.
			changeLayout(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_NORMAL);	
			// recycle returns the TypedArray to the system, so it must not be read after this
			// call.
			typedArray.recycle();
		}
	}

	public CCImageButton(Context context) 
	{
		super(context);
		if(!isInEditMode())
		{
			init();
		}
	}

	@Override
	public void setPressed(boolean a_pSelect) 
	{
		super.setPressed(a_pSelect);
		
		// On release the view falls back to the selected layout if it is still selected, otherwise
		// to normal, so a press does not hide the selection.
		if( a_pSelect == true )
		{
			changeLayout(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_PRESSED);
		}
		else
		{
			if(isSelected() == true)
			{
				changeLayout(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_SELECTED);
			}
			else
			{
				changeLayout(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_NORMAL);
			}
		}
	}
	
	
	/**
	 * Clearing first drops any scale held by fillAfter, so a button hidden in the middle of a
	 * press reappears at full size.
	 */
	public void setVisibility(int a_iVisibility)
	{
		clearAnimation();
		super.setVisibility(a_iVisibility);
	}
	
	
	@Override
	protected void onLayout(boolean a_bChanged, int a_left, int a_top,
			int a_right, int a_bottom) {
		
		super.onLayout(a_bChanged, a_left, a_top, a_right, a_bottom);
	}
	
	public enum E_CC_IMAGE_BUTTON_STATE
	{		
		E_CC_IMAGE_BUTTON_STATE_PRESSED,
		E_CC_IMAGE_BUTTON_STATE_SELECTED,	
		E_CC_IMAGE_BUTTON_STATE_NORMAL
	}
	
	private ImageView getMainImageViewWithState(E_CC_IMAGE_BUTTON_STATE a_eState)
	{
		return _mainImageViewList.get(a_eState);
	}
	
	private TextView getTextViewWithState(E_CC_IMAGE_BUTTON_STATE a_eState)
	{
		return _textViewList.get(a_eState);
	}
	
	/**
	 * Switches the layout even while the view is pressed; the next setPressed(false) chooses again
	 * from the selection.
	 */
	@Override
	public void setSelected(boolean a_bSelect) 
	{
		super.setSelected(a_bSelect);
		if( a_bSelect==true)
		{
			changeLayout(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_SELECTED);
		}
		else
		{
			changeLayout(E_CC_IMAGE_BUTTON_STATE.E_CC_IMAGE_BUTTON_STATE_NORMAL);
		}
	}
	
	/**
	 * All children are removed before the looked-up container is added, so only one state's layout
	 * is a child at a time. The cast requires layouts passed to the public setLayout to be
	 * RelativeLayouts.
	 */
	private void changeLayout(E_CC_IMAGE_BUTTON_STATE a_eState)
	{
		RelativeLayout oLayout = (RelativeLayout)_stateLayoutList.get(a_eState);
		removeAllViews();
		addView(oLayout);
	}
		
	/**
	 * Replaces any earlier layout for the state; this overload does not touch the image and text
	 * tables.
	 */
	public void setLayout(E_CC_IMAGE_BUTTON_STATE a_eState, ViewGroup a_pLayout)
	{
		_stateLayoutList.put(a_eState, a_pLayout );
	}
	
	// 해당 State에 레이아웃 추가
	// backGround : 배경 이미지. 불필요할 시 null
	// main : 컨텐츠 이미지. 불필요할 시 null
	// text : 하단 텍스트. 불필요할시 null
	public void setLayout(E_CC_IMAGE_BUTTON_STATE a_eState, Drawable backGround,  Drawable main, String text )	
	{
		// The container fills the button and is centred, so the background and the content stack
		// drawn over it share one centre.
		RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(  
				ViewGroup.LayoutParams.MATCH_PARENT,   
				ViewGroup.LayoutParams.MATCH_PARENT );
			
			
		RelativeLayout container = new RelativeLayout(super.getContext());
		containerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(containerLp);
		
		//// 백그라운드 설정
	    if(backGround != null)
	    {
	    	ImageView backgroundView = new ImageView(super.getContext());
	    	
	    	RelativeLayout.LayoutParams lpbackView = new RelativeLayout.LayoutParams(  
			    
	    			RelativeLayout.LayoutParams.MATCH_PARENT,
	    			RelativeLayout.LayoutParams.MATCH_PARENT
			 );
	    	lpbackView.addRule(RelativeLayout.CENTER_IN_PARENT);
	    	backgroundView.setLayoutParams(lpbackView);
	    	backgroundView.setImageDrawable(backGround);
	    	// CENTER_INSIDE keeps the background's aspect ratio and only shrinks it to fit, never
	    	// enlarging it.
	    	backgroundView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    	container.addView(backgroundView);
	    }
				    
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(  
			    
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT
	    );
	    
	    lp.addRule(CENTER_IN_PARENT);
		
	
		
		LinearLayout oLayout2 = new LinearLayout(super.getContext());
		oLayout2.setOrientation(LinearLayout.VERTICAL);
		oLayout2.setLayoutParams(lp);
		
		if( main != null)
		{
			ImageView imageView = new ImageView(super.getContext());

			// Created at 0 by 0; the XML constructor later sets the real size from the width and
			// height attributes.
			LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams( 0, 0 );
			lpImageView.gravity = Gravity.CENTER_HORIZONTAL;  
			imageView.setLayoutParams(lpImageView);
			imageView.setImageDrawable(main);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			oLayout2.addView(imageView);
			// Registered per state so the constructor can find it; a null main leaves any earlier
			// entry for this state in place.
			_mainImageViewList.put(a_eState, imageView);
		}
		
		
	    if( text != null)
	    {
	    	CCTextView ccTextView = new CCTextView(super.getContext());

			LinearLayout.LayoutParams lpTextView = new LinearLayout.LayoutParams( 
				     LinearLayout.LayoutParams.WRAP_CONTENT,  
				     LinearLayout.LayoutParams.WRAP_CONTENT
		    );
			lpTextView.gravity = Gravity.CENTER_HORIZONTAL;
			ccTextView.setLayoutParams(lpTextView);
	    	ccTextView.setText(text);
	    	
	    	
	    	oLayout2.addView(ccTextView);
	    	// The text sits below the image in the vertical stack, centred horizontally, and is
	    	// registered for later sizing and colouring.
	    	_textViewList.put(a_eState, ccTextView);
	    }
	    
	   	container.addView(oLayout2);
	    setLayout(a_eState, container );
	}
	
	
	private void initlayoutList()
	{
		_stateLayoutList = new Hashtable< E_CC_IMAGE_BUTTON_STATE, ViewGroup>();
		_mainImageViewList = new Hashtable< E_CC_IMAGE_BUTTON_STATE, ImageView>();
		_textViewList = new Hashtable< E_CC_IMAGE_BUTTON_STATE, TextView>();
	}
	
	
	/**
	 * Does nothing in the layout editor, which leaves the tables null.
	 */
	private void init()
	{
		if(!isInEditMode())
		{
			
		
			initlayoutList();
			
			
			this.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// This listener ignores events that have two or more pointers.
					if( event.getPointerCount() < 2 )
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:	
						{
							// Pressing switches to the pressed layout before the shrink starts.
							setPressed(true);
							
							clearAnimation();
							
							// Scales to 70% about the centre over 250 ms. fillAfter holds the
							// shrunken size after the animation ends, until a later animation or
							// clearAnimation replaces it.
							Animation animation  = new ScaleAnimation(
								1.0f, 0.7f, 1.0f, 0.7f, 
								Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
							animation.setDuration(250);
							setAnimation(animation);
							animation.setFillAfter(true);
							animation.setInterpolator(new AccelerateInterpolator());
							animation.start();
						}
							break;
							
						case MotionEvent.ACTION_UP:
						{
							// Only a press still in progress is restored. If a move has already
							// left the bounds, isPressed is false and nothing happens here.
							if(isPressed() == true )
							{
								Log.d("ACTION_UP");
								
								Rect oRect = new Rect(0,0, getWidth(), getHeight()  );
								// Rect.contains excludes the right and bottom edges: with a width
								// of 100, an x of 99 counts as inside and an x of 100 as outside.
								if( oRect.contains( (int)event.getX(), (int)event.getY()) == true)
								{
	
									Animation oldAnimation = getAnimation();
									oldAnimation.cancel();
									clearAnimation();
									Animation animation  = new ScaleAnimation(
										0.7f, 1f, 0.7f, 1f, 
										Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
									animation.setDuration(200);
									// fillBefore shows the 70% size from the first frame, so the
									// view does not jump to full size before it grows back.
									animation.setFillBefore(true);
									animation.setFillAfter(true);
									animation.setInterpolator(new AccelerateInterpolator());
									setAnimation(animation);
									animation.start();
									_isUpAnimating = true;
								}
							}
						}
							break;
						case MotionEvent.ACTION_MOVE:				
							if(isPressed() == true )
							{
								Log.d("ACTION_MOVE");
								
								Rect oRect = new Rect(0,0, getWidth(), getHeight()  );
								// Dragging out of the bounds cancels the press: the pressed layout
								// is dropped and the view grows back over 200 ms.
								if( oRect.contains( (int)event.getX(), (int)event.getY()) == false)
								{
									setPressed(false);
									Animation oldAnimation = getAnimation();
									oldAnimation.cancel();
									clearAnimation();
									Animation animation  = new ScaleAnimation(
										0.7f, 1f, 0.7f, 1f, 
										Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
									animation.setDuration(200);
									
									animation.setFillAfter(true);
									animation.setInterpolator(new AccelerateInterpolator());
									setAnimation(animation);
									animation.start();
									setPressed(false);
								}
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							// A parent that takes over the gesture cancels it: the shrunken size,
							// held by fillAfter, is dropped.
							clearAnimation();
							break;
						}
					}
					
					// Returning false lets the view's own touch handling receive the event as
					// well.
					return false;
				}
			});
		}
	}
}
