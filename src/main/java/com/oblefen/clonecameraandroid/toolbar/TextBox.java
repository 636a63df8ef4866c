package com.oblefen.clonecameraandroid.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblefen.clonecameraandroid.DataManager;
import com.oblefen.clonecameraandroid.navigationbar.NavigationBar;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 텍스트 객체 화면 관리 
 */
public class TextBox extends ImageView {

	/**
	 * Target width, in pixels, that the text is rendered at before it is scaled down for display.
	 * setText sets the font scale to this value divided by the text's measured width.
	 */
	static final float MAX_IMAGE_SIZE = 1280;	// 최대 이미지 사이즈
	
	Timer _timer = null;
	
	String _oString = null;	// 텍스트 내용 
	
	float _InitDist = 0;		// 핀치 시작 시 두 손가락 사이 거리
	int _nBorderPhase = 0;			// 터치 박스 테두리 효과
	
	Point _oTouchGap = null;		// 텍스트 터치 지점과 레이아웃 기준점 간격
	Point _oPrevPoint = null;		// 이전 터치 지점 
	public Point _oImagePosition = null;	// 이미지 현재 위치, onDraw() 에서 이용(캔버스의 매트릭스 변환을 위해)
	
	boolean _bJustendPinch = false;
	boolean _duringPintch = false;
	
	public Matrix _TextMatrix = null;
	float _fCurScale = 1.0f;			// 비트맵 현재 스케일 값 
	public float _fBaseScale = 1.0f;	// 비트맵 기준 스케일 값 
	
	float _fBitmapWidth = 0;
	float _fBitmapHeight = 0;
	
	float _fMinTextWidth = 30.0f;	// 비트맵 축소 최소 폭, 높이 
	float _fMaxTextWidth = 480.0f;
	
	float _fMinTextHeight = 30.0f;
	float _fMaxTextHeight = 480.0f;
	
	float _fMax_Scale = 	2.0f;		// 텍스트 최대 확대 크기	비율 
	float _fMin_Scale = 	0.2f;	// 텍스트 최소 축소 크기	비율 
	
	float _fInitTextWidth = 0;		// 텍스트 초기 폭, 높이 값 
	float _fInitTextHeight = 0;
	
	/*
	 *  생성자 
	 */
	public TextBox(Context context )
	{
		super( context );
		initialize();
	}
	/*
	 *  생성자 
	 */
	public TextBox(Context context, AttributeSet attr) {
		super(context, attr);		
		initialize();
	}
	/*
	 *  생성자 
	 */
	public TextBox(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
		initialize();
	}
	
	/*
	 * LayoutParams 설정 
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params )
	{
		super.setLayoutParams(params);
	}
	
	
	/**
	 * When a_bScale is true, the bitmap is fitted to the width the text had at its entry size, and
	 * the pinch limits are set relative to that width. The setters for color, align and typeface
	 * pass false, so the current scale and limits stay as they are.
	 */
	public void setImageBitmap( Bitmap a_bmp, boolean a_bScale )
	{
		super.setImageBitmap(a_bmp);
		
		_fBitmapWidth = a_bmp.getWidth();
		_fBitmapHeight = a_bmp.getHeight();
		
		if ( a_bScale == true )
		{
			/* 
			 * 텍스트 엠티 피트를 위한 비율 최초 비율 계산 
			*/
			_fBaseScale = _fInitTextWidth / _fBitmapWidth;
			// Rebuilt as onRotation does, so a new text keeps the box's angle and place.
			_TextMatrix.reset();
			_TextMatrix.postRotate( _fCurAngle, _fBitmapWidth / 2, _fBitmapHeight / 2 );
			// postScale multiplies into whatever the matrix already holds.
			_TextMatrix.postScale( _fBaseScale, _fBaseScale );
			_TextMatrix.postTranslate( _oImagePosition.x, _oImagePosition.y );
			
			// Example: an initial width of 100 allows pinching between 20 (x0.2) and 200 (x2.0).
			_fMinTextWidth = _fInitTextWidth * _fMin_Scale;
			_fMaxTextWidth = _fInitTextWidth * _fMax_Scale;	
			
			_fMinTextHeight = _fInitTextHeight * _fMin_Scale;
			_fMaxTextHeight = _fInitTextHeight * _fMax_Scale;			
		}

		setImageMatrix( _TextMatrix );
	}
	
	
	// 초기화
	protected void initialize()
	{
		/*
		 * 폰트 정보 셋팅(미리 설정해둔 DataManager의 폰트 목록 중 0번 인덱스의 폰트를 설정함) 
		 */		
		_fontFace = DataManager._fontItems.get(0)._type;
		
		NavigationBar Navi = NavigationBar.getInstance();
		Navi.setBtnEnable(NavigationBar.E_NAVIGATION_BAR_BTN.E_NAVIGATION_BAR_BTN_DONE, true );
		
		_oImagePosition = new Point();
		_TextMatrix = new Matrix();
			
		_oPrevPoint = new Point();
		_oTouchGap = new Point();
		
		
		setScaleType( ScaleType.MATRIX );
		
		// This is only a starting limit. setImageBitmap overwrites it when a_bScale is true.
		_fMaxTextWidth = DataManager._edittingImage.getWidth();
		
		final TextBox box = this;
		
		/*
		 * 테두리 점선 움직임 효과 타이머 
		 */
		_timer =  new Timer();
		// The Timer runs on its own thread, so invalidate() is posted through a Handler created on
		// the constructing thread.
		final Handler oHandler = new Handler();

		TimerTask oTask = new TimerTask()
		{
			@Override
			public void run() 
			{
				// The dash phase counts from 0 to 50, then wraps to 0.
				_nBorderPhase++;
				if ( _nBorderPhase > 50 )
					_nBorderPhase = 0;

				oHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						box.invalidate();
					}
				});
			}
		};
		
		// Starts at once and repeats every 100 ms.
		_timer.schedule( oTask, 0, 100 );
	}
	
	/*
	 * 화면에서 제거될 때 타이머 정지 
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		_timer.cancel();
	}

	/*
	 * 캔버스 그리기 함수 
	 * 기본 이미지 인식 영역과 텍스트 효과를 표시함 
	 */
	@Override
	protected void onDraw( Canvas canvas)
	{
		super.onDraw(canvas);
		
		Paint oPaint = new Paint();
		oPaint.setStyle( Style.STROKE );
		oPaint.setColor ( Color.BLACK );
		oPaint.setStrokeWidth( 2.0f );
		
		Rect oRect = new Rect();
		// The border is first built in bitmap pixels with a margin on each side. It is then scaled
		// to match what the image matrix shows.
		oRect.top = -HEIGHT_MARGIN;
		oRect.left = -WIDTH_MARGIN;
		oRect.right = (int) _fBitmapWidth + WIDTH_MARGIN;
		oRect.bottom = (int) _fBitmapHeight + HEIGHT_MARGIN;
		
		Matrix oMatrix = new Matrix();
		
		// During a pinch the live factor _fCurScale applies on top of the base scale. onPintchEnd
		// folds it into _fBaseScale.
		if ( _duringPintch == false  )
		{
			oRect.left = (int) ( oRect.left * _fBaseScale );
			oRect.top = (int) ( oRect.top * _fBaseScale );
			oRect.right = (int) (oRect.right * 	_fBaseScale  ); 
			oRect.bottom = (int) (oRect.bottom * _fBaseScale  );
		}
		else
		{
			oRect.left = (int) ( oRect.left * (_fCurScale * _fBaseScale   ) );
			oRect.top = (int) ( oRect.top *  (_fCurScale * _fBaseScale   ) );
			oRect.right = (int) (oRect.right * (_fCurScale * _fBaseScale  )); 
			oRect.bottom = (int) (oRect.bottom * ( _fCurScale *  _fBaseScale  ));
		}
		/* 
		 * 캔버스 외부 좌표 위지 설정 
		 */
		FrameLayout.LayoutParams  lp = ( FrameLayout.LayoutParams ) getLayoutParams();
		// Rotates about the centre of the scaled rectangle, then shifts by the drag offset and the
		// layout margins, so the border follows the rotated, moved text.
		oMatrix.postRotate(  _fCurAngle, (oRect.right +oRect.left) / 2, (oRect.top + oRect.bottom) / 2 );
		oMatrix.postTranslate( _oImagePosition.x, _oImagePosition.y  );
		oMatrix.postTranslate( lp.leftMargin, lp.topMargin );
		
		// setMatrix replaces the canvas transform, so both rectangles below are drawn in this
		// space.
		canvas.setMatrix( oMatrix );
		
		/* 
		 * 캔버스 기본 이미지 인식 범위 정보 그리기 
		 */
		canvas.drawRect( oRect, oPaint );
		
		/*
		 * 캔버스 텍스트 박스 그리기 
		 */
		oPaint.setColor ( Color.WHITE );
		// The timer advances the phase, which makes the white dashes move along the solid black
		// outline.
		oPaint.setPathEffect( new DashPathEffect( new float[] { 5, 5 }, _nBorderPhase ) );
		
		canvas.drawRect( oRect, oPaint );
	}
	

	public float _fCurAngle = 0;		// 현재 각도 
	
	float _fInitAngle = 0;	// 회전 시작시 회전 값 
	float _fPrevAngle = 0;	// 이전 회전 값 
	
	

	/*
	 * 핀치 시작 
	 */
	public void onPintchStart( MotionEvent event )
	{
		// Needs two pointers, because getDistance reads pointer index 1. Every pinch ratio is
		// measured against this distance.
		_InitDist = getDistance ( event );
	}
	
	/*
	 * 핀치 감지 
	 */
	public void onPintchDetected( MotionEvent event)
	{
		_duringPintch = true;
		
		float fDistance = getDistance( event );
		// Example: fingers that start 200 px apart and are now 300 px apart give a factor of 1.5.
		_fCurScale = fDistance / _InitDist;
		
		Bitmap oBmp = ((BitmapDrawable) getDrawable()).getBitmap();
		
		// The minimums are applied first and the maximums after, so a maximum wins if both limits
		// are crossed.
		if ( oBmp.getWidth() * _fCurScale * ( _fBaseScale ) < _fMinTextWidth)
			_fCurScale = ( _fMinTextWidth / oBmp.getWidth() ) / _fBaseScale;
		if ( oBmp.getHeight() * _fCurScale * ( _fBaseScale ) < _fMinTextHeight)
			_fCurScale = ( _fMinTextHeight / oBmp.getHeight() ) / (_fBaseScale);
		
		if ( oBmp.getWidth() * _fCurScale * (_fBaseScale ) > _fMaxTextWidth)
			_fCurScale = ( _fMaxTextWidth / oBmp.getWidth() ) / _fBaseScale;
		if ( oBmp.getHeight() * _fCurScale *_fBaseScale  > _fMaxTextHeight)
			_fCurScale = ( _fMaxTextHeight / oBmp.getHeight() ) / _fBaseScale;
		
		// setScale resets the whole matrix, so only the scale and the drag offset are applied
		// here.
		_TextMatrix.setScale(  _fCurScale * _fBaseScale , _fCurScale * _fBaseScale );
		_TextMatrix.postTranslate( _oImagePosition.x, _oImagePosition.y );
		
		setImageMatrix( _TextMatrix );
	}
	
	/*
	 * 핀치 종료 
	 */
	public void onPintchEnd( MotionEvent event )
	{
		_duringPintch = false;
		// Folding the factor into the base means the next pinch starts from the size now shown.
		_fBaseScale = _fCurScale * _fBaseScale ;
		// The factor now lives in the base, so a later rotation does not apply it again.
		_fCurScale = 1.0f;
		_InitDist = 0;
		// Tells the next move to re-anchor, so lifting one finger does not make the text jump.
		_bJustendPinch = true;
	}
	
	/*
	 * 터치 시작 
	 */
	public void onTouchDown( MotionEvent event)
	{
		FrameLayout.LayoutParams  lp = ( FrameLayout.LayoutParams ) getLayoutParams();
		_oTouchGap.x = (int) ( event.getX(0) - lp.leftMargin );
		_oTouchGap.y = (int) (event.getY(0) - lp.topMargin );
		
		 _oPrevPoint.x = (int) event.getX(0);
		 _oPrevPoint.y = (int) event.getY(0);
	}
	
	/*
	 * 터치 이동 
	 */
	public void onTouchMove( MotionEvent event)
	{
		// Right after a pinch, the remaining finger's position becomes the new reference point and
		// this move shifts nothing.
		if ( _bJustendPinch == true )
		{
			_oPrevPoint.x = (int) event.getX(0);
			_oPrevPoint.y = (int) event.getY(0);
		}
		
		int nCurX = (int) event.getX(0);
		int nCurY = (int) event.getY(0);
		
		// The matrix and _oImagePosition must move together. onDraw and onRotation rebuild from
		// _oImagePosition.
		_TextMatrix.postTranslate( nCurX - _oPrevPoint.x, nCurY - _oPrevPoint.y );
		_oImagePosition.x += nCurX - _oPrevPoint.x;
		_oImagePosition.y += nCurY - _oPrevPoint.y;
		
		setImageMatrix( _TextMatrix );
		
		 _oPrevPoint.x = nCurX;
		 _oPrevPoint.y = nCurY;
		 
		 _bJustendPinch = false;
	}
	
	/*
	 * 터치 종료 
	 */
	public void onTouchEnd( MotionEvent event)
	{
		_bJustendPinch = false;
	}
	
	/*
	 * 회전 시작 
	 */
	public void onRotationStart (float a_fAngle )
	{
		_fInitAngle = a_fAngle;
		_fPrevAngle = a_fAngle;
	}
	
	/*
	 * 회전 
	 */
	public void onRotation ( float a_fAngle )
	{
		Bitmap oBmp = ((BitmapDrawable) getDrawable()).getBitmap();
		// Angles arrive as absolute gesture values. Only the change since the last call is added,
		// so _fCurAngle keeps adding up across gestures.
		float fDiff = a_fAngle - _fPrevAngle;
		_fCurAngle += fDiff;
		
		// Rebuilt from scratch in this order: rotate about the bitmap centre in bitmap pixels,
		// then scale, then translate.
		_TextMatrix.reset();
		_TextMatrix.postRotate( _fCurAngle, oBmp.getWidth() / 2, oBmp.getHeight() / 2);
		_TextMatrix.postScale( _fCurScale * _fBaseScale , _fCurScale * _fBaseScale );
		_TextMatrix.postTranslate(  _oImagePosition.x, _oImagePosition.y );

		setImageMatrix( _TextMatrix );
		
		_fPrevAngle = a_fAngle;
	}
	
	/*
	 * 회전 종료 
	 */
	public void onRotationEnd( float a_fAngle )
	{
		_fInitAngle = 0;
	}
	
	/* ================================================
	 * 텍스트 생성함수, 속성 지정 함수 
	 *  ==================================================*/

	int _color = Color.WHITE;					// 텍스트 색상 
	Paint.Align _align = Paint.Align.CENTER;	// Align
	Typeface _fontFace = Typeface.DEFAULT;		// 폰트 정보 
	
	
	float _textSize = 10;
	
	int WIDTH_MARGIN = 10;
	int HEIGHT_MARGIN = 10;

	/*
	 * 텍스트 색상 변경 
	 */
	public void setColor(int a_nColor)
	{
		_color = a_nColor;
		// The bitmap is rebuilt with b_ScaleFit false, so the scale and limits set at creation
		// stay.
		setText( _oString, _textSize, _align, false );
	}
	
	/*
	 * 텍스트 색상 가져오기 
	 */
	public int getColor()
	{
		return _color;
	}
	
	/*
	 * 텍스트 Align 가져오기 
	 */
	public Paint.Align getAlign()
	{
		return _align;
	}
	
	/*
	 * 텍스트 Align 변경 
	 */
	public void setAlign(Paint.Align a_Align )
	{
		setText( _oString, _textSize, a_Align, false );
	}
	
	/*
	 * 폰트 타입 변경 
	 */
	public void setTypeface(Typeface a_FontType )
	{
		_fontFace	= a_FontType;
		setText( _oString, _textSize, _align, false );
	}
	
	/*
	 * 폰트 타입 가져오기 
	 */
	public Typeface getTypeface()
	{
		return 	_fontFace;	
	}
 
	/*
	 *	텍스트 변경 
	 */
	public void setText( String a_oString )
	{
		setText( a_oString, _textSize, _align, true );
	}
	
	/*
	 * 두 손가락 사이의 거리 가져오기 
	 */
	private float getDistance(MotionEvent event) {

		// 두 손가락 사이의 x, y 좌표 
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        
        return (float)Math.sqrt(x * x + y * y);
    }
	
	/*
	 * 텍스트에 대해 비트맵을 생성 및 설정 
	 */
	public void setText( String a_oString, float a_fTextSize, Paint.Align a_Align, boolean b_ScaleFit )
	{
		/*
		 * 앞에 생성한 텍스트 비트맵 이미지를 리사이클함 
		 */
		BitmapDrawable oPrevDrawable = ( BitmapDrawable ) getDrawable();
		// The previous bitmap is recycled before it is replaced. Nothing else may still draw it.
		if ( oPrevDrawable != null )
			oPrevDrawable.getBitmap().recycle();
		
		_oString = a_oString;
		_textSize = a_fTextSize;
		_align = a_Align;
		
		Paint oPaint = new Paint(); // 그리기 위한 Paint 정보 설정 
		oPaint.setAntiAlias( true );
		oPaint.setTypeface( _fontFace ); 
		oPaint.setTextSize( a_fTextSize );
		oPaint.setTextAlign( Paint.Align.LEFT );
		oPaint.setColor( _color );
		
		Rect oTextBounds = new Rect();
		Rect oOriginalBounds = new Rect();
		
		// 기존 텍스트 영역 정보 얻기
		oPaint.getTextBounds( a_oString, 0, a_oString.length(), oOriginalBounds );
		 
		// getLogestLineString reads _oString, so the field must be set above first. This width is
		// the reference for fitting and for the pinch limits.
		_fInitTextWidth = getTextWidth( getLogestLineString(), oPaint );
		_fInitTextHeight = getTextHeight( a_oString, oPaint );
		
		// 새로운 텍스트 영역 사이즈 설정 
		
		float fScale = ( MAX_IMAGE_SIZE ) / oOriginalBounds.width() ;
		
		// 한글자 일 경우 줄인다. 
		if ( a_oString.length() < 2 )
			fScale *= 0.5f;
		
		// 텍스트사이즈 결정
		oPaint.setTextSize( (int) a_fTextSize *  fScale  );
		
		// 비트맵 데이터 가져오기 위한 오프셋 정보 
		oPaint.getTextBounds( a_oString, 0, a_oString.length(), oTextBounds );

		
		// Sized from the longest line's bounds and the total multi-line height at the enlarged
		// font size.
		Bitmap oTextImage = Bitmap.createBitmap(  (int) getTextWidth( getLogestLineString(), oPaint ),  (int) getTextHeight( a_oString, oPaint ), Config.ARGB_8888 );
		Canvas oCanvas = new Canvas( oTextImage );

		// The negated bounds origin moves the glyph box to (0,0), so the first line touches the
		// bitmap's top-left.
		drawMultiLineText( a_oString, -oTextBounds.left, -oTextBounds.top, oPaint, oCanvas, a_Align );
		
		setImageBitmap(  oTextImage, b_ScaleFit );
		setBackgroundColor(  Color.TRANSPARENT );
		
		// Copies the editing image's layout params. onDraw and onTouchDown read their margins and
		// assume FrameLayout params.
		FrameLayout.LayoutParams  lp = (FrameLayout.LayoutParams) DataManager._edittingImage.getLayoutParams();
		this.setLayoutParams( lp );
	}

	
	/*
	 * 여러줄 글자 그리기 
	 */
	void drawMultiLineText(String text, float x, float y, Paint paint, Canvas canvas, Paint.Align a_Align)
	{
	    // String.split drops trailing empty strings, so a final "\n" adds no line.
	    String[] lines = text.split("\n");
	    Rect oTextBounds = new Rect();
	    
	    paint.getTextBounds(lines[ 0 ], 0, lines[0].length(), oTextBounds );
	    // Every line gets this height plus the descent, taken from the first line's bounds.
	    float txtSize = oTextBounds.height();
	    
	    float longestTextWidth = paint.measureText( getLogestLineString() ); 
	    
	    // text outline style 일 경우 텍스트 높이 보정 
	    if ( paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE )
	    {
	    	txtSize += paint.getStrokeWidth();
	    }
	    
	    float lineSpace = paint.descent();
	    
	    // 그리기 
	    for (int i = 0; i < lines.length; ++i)
	    {
	    	// Left align Case
	    	if ( a_Align == Paint.Align.LEFT )
	    	{
	    		 canvas.drawText(lines[i], x, y + ( txtSize + lineSpace ) * i, paint );
	    	}
	    	// Center align Case
	    	else if (a_Align == Paint.Align.CENTER )
	    	{
	    		float TextWidth = paint.measureText(lines[i] );
	    		// Example: a longest line of 200 and this line of 120 shift this line right by 40.
	    		canvas.drawText(lines[i], x + (longestTextWidth - TextWidth ) * 0.5f, y + ( txtSize + lineSpace ) * i, paint  );
	    	}
	    	// Right align case
	    	else if (a_Align== Paint.Align.RIGHT )
	    	{
	    		float TextWidth = paint.measureText(lines[i] );
	    		canvas.drawText(lines[i], x +    ( longestTextWidth - TextWidth ),   y + ( txtSize + lineSpace ) * i, paint );
	    	}
	    }
	}

	/*
	 * 가장 긴 라인 글자열 가져오기 
	 */
	String getLogestLineString()
	{
		String[] lines = _oString.split("\n");
		Paint oPaint = new Paint();
		int idx = 0;
		float fPrevWidth = 0;
		
		// 가장 긴 라인 찾기 
	    for (int i = 0; i < lines.length; ++i)
	    {
	    	// The strict comparison keeps the first of several equally wide lines. Widths come
	    	// from a default Paint, not the text's font.
	    	if ( oPaint.measureText( lines[i] ) > fPrevWidth  )
	    	{
	    		idx = i;
	    		fPrevWidth =   oPaint.measureText(lines[i] ) ;
	    	}
	    }
	    
	    return lines[idx];
	}
	
	/*
	 * 텍스트 폭 가져오기 
	 */
	float getTextWidth(String a_Text, Paint a_oPaint )
	{
		Rect oRect =  new Rect();
		a_oPaint.getTextBounds( a_Text,  0, a_Text.length(), oRect );
		return oRect.width();
	}
	
	/*
	 * 텍스트 높이 가져오기 
	 */
	float getTextHeight(String a_Text, Paint a_oPaint)
	{
		String[] lines = a_Text.split("\n");
		Rect oTextBounds = new Rect();
		
		a_oPaint.getTextBounds( a_Text, 0, a_Text.length(), oTextBounds );
		// Each line gets the whole text's bounds height plus the descent. Example: 3 lines of 40 +
		// 10 give 150.
		float txtSize =  oTextBounds.height() + a_oPaint.descent();
		
		return lines.length * txtSize;
	}
	
}
