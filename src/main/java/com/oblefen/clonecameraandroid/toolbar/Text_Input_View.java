/*
 * Collects up to three lines of text in a popup and, on Done, turns that text into a TextBox added
 * to this popup's parent. Both constructors inflate the layout and then call initialize.
 * initialize registers this view with the NavigationBar singleton, asks for the keyboard, and
 * attaches a watcher that limits the line count and turns Done on or off. onNavigationBtnClicked
 * sends Done to endInput and Cancel to dismiss, and dismiss unregisters the observer again.
 */
package com.oblefen.clonecameraandroid.toolbar;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblefen.clonecameraandroid.R;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBar;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBarListener;

/*
 * 텍스트 입력을 받기 위한 클래스 
 */
public class Text_Input_View extends SubPopup implements NavigationBarListener{

	TextView _textView = null;
	/**
	 * Read in beforeTextChanged so afterTextChanged can see whether the edit added a line; zero
	 * skips the newline insertion.
	 */
	int _nPrevLineCount = 0;		// 이전 라인 카운트 수 
	
	final int MAX_LINE = 3;			// 최대 텍스트 입력 라인 수 
	Context _context = null;		// 컨텍스트 
	
	/*
	 *  생성자 
	 */
	public Text_Input_View(Context context)
	{
		super(context);
		_context = context;
		
		/*
		 *  텍스트 입력 화면 레이아웃 xml의 layout 셋팅 
		 */
		LayoutInflater inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE); 
		
		// Without an inflater, initialize is never called and _textView stays null.
		if(inflater != null)
		{
			inflater.inflate(R.layout.text_input_view, this);
			initialize();
		}
	}
	
	/*
	 *  생성자
	 */
	public Text_Input_View (Context context, AttributeSet attr )
	{
		super(context,  attr );
		_context = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE); 
		
		if(inflater != null)
		{
			inflater.inflate(R.layout.text_input_view, this);
			initialize();
		}
	}
	
	
	/*
	 * 키보드 올리기 
	 */
	private void showKeyboard() {
		
		// Focus is requested first because showSoftInput targets the view that is receiving input.
		_textView.requestFocusFromTouch();
	    InputMethodManager imm = (InputMethodManager)_context.getSystemService (Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput( _textView , InputMethodManager.SHOW_FORCED );
	    
	}
	
	/*
	 * 초기화 
	 */
	@Override
	protected void initialize() 
	{
		_textView = ( TextView ) findViewById( R.id.input_edit_text);
		
		NavigationBar oNaviBar = NavigationBar.getInstance();
		oNaviBar.addObserver( this);
		_textView.setFocusable( true );
		
		 Handler oHandler = new Handler();
		 // Posted to the handler so the keyboard request runs after the constructor has finished.
		 oHandler.post(new Runnable() 
		 {
			    @Override
			    public void run() 
			    {
			    	showKeyboard();
			    }
		 });
		
		 
		 /*
		  * 텍스트 입력시 리스너 
		  */
		_textView.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) 
			{
				// A line count above MAX_LINE (3) drops the last character. If the count grew and
				// the last character is not a newline, a "\n" goes in before that character, which
				// turns a soft wrap into a hard break. Edits to s fire the watcher again.
				int lineCount  = _textView.getLineCount();
				
				// 최대 허용 라인을 넘었을 경우 마지막 문자 제거 
				if ( MAX_LINE < lineCount )
					s.delete( s.length() - 1, s.length() ) ;

				// 라인이 넘어갔음으로 라인 개행 처리 
				if ( _nPrevLineCount != 0 && lineCount > _nPrevLineCount && s.charAt(s.length() - 1) != '\n' )
					s.insert(s.length() - 1, "\n" ) ;
				
				// trim() makes input of only spaces or newlines count as empty.
				int len = s.toString().trim().length();
				
				// 1 개도 입력이 안되있을 경우 완료 버튼 비활성화 
				if ( len  == 0 )
				{
					// Keeps Done disabled for empty or blank input, which has no width to fit. endInput
					// checks the length again.
					NavigationBar.getInstance().setBtnEnable(NavigationBar.E_NAVIGATION_BAR_BTN.E_NAVIGATION_BAR_BTN_DONE, false );
				}
				else
				{
					NavigationBar.getInstance().setBtnEnable(NavigationBar.E_NAVIGATION_BAR_BTN.E_NAVIGATION_BAR_BTN_DONE, true );
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				_nPrevLineCount = _textView.getLineCount();
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}
		});
	}
	
	/*
	 * 입력 종료시 호출 
	 */
	protected void endInput()
	{
		/*
		 *  텍스트뷰에 입력된 데이터를 읽어온다.  
		 */
		CharSequence text = _textView.getText();
		
		// Blank input leaves the popup open with nothing created.
		if ( text.toString().trim().length() >= 1 )
		{
			/*
			 * 텍스트 객체를 설정한다.
			 */
			TextBox oTextBox = new TextBox( _context );
			oTextBox._oString = text.toString();
			
			ViewGroup parent = (ViewGroup) getParent();
			oTextBox.setScaleType( ImageView.ScaleType.MATRIX );
			parent.addView( oTextBox );
			
			// Uses the input field's text size and center alignment; true fits the base scale to
			// the width of the longest line.
			oTextBox.setText( text.toString(), _textView.getTextSize(), Paint.Align.CENTER, true );
			
			this.dismiss();
		}
	}

	/*
	 * 팝업 닫기 
	 */
	@Override
	public void dismiss()
	{
		// Hidden before super.dismiss, while this view can still supply its window token.
		InputMethodManager imm = (InputMethodManager)_context.getSystemService (Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
		
		// Unregistered so the closed popup stops receiving navigation button events.
		NavigationBar.getInstance().removeObserver(this);
		
		
		super.dismiss();
	}
	
	/*
	 * 네비게이션 바 클릭시 이벤트 처리..
	 */
	@Override
	public boolean onNavigationBtnClicked( NavigationBar.E_NAVIGATION_BAR_BTN a_eButton )
	{
		// Only Done returns true; Cancel, Back and any other button return false.
		boolean ret = false;
		
		switch( a_eButton )
		{
			case E_NAVIGATION_BAR_BTN_DONE:
				ret = true;
				endInput();
				break;
				
			case E_NAVIGATION_BAR_BTN_CANCEL:
				dismiss();
				break;
				
			case E_NAVIGATION_BAR_BTN_BACK:
				break;
				
			default:
				break;
		}
		
		return ret;
	}
}
