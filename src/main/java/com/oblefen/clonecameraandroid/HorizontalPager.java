/*
 * Pages a row of full-size children by scrolling the group itself. Every child is measured to the
 * group's size and laid out at x equal to index times width, so a scrollX of screen times width
 * shows that screen. Touches go to the children until a sideways move passes the touch slop; the
 * pager then takes them, follows the finger, and on release calls setCurrentScreen, which animates
 * scrollX and notifies the listener. _currentScreen is the only page state, and _downX is shared
 * by the intercept and touch handlers.
 */
package com.oblefen.clonecameraandroid;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays its children side by side, one screen each. A horizontal drag moves the screens with the
 * finger; on release it moves to the next or previous screen, or back to the current one.
 */
public class HorizontalPager extends ViewGroup
{
    public interface OnScreenSwitchListener
    {
        void onScreenSwitched(int screen);
    }
    
    OnScreenSwitchListener _listener = null;
    ObjectAnimator _animator = null;
    int _currentScreen = 0;
    float _downX = 0;
    int _touchSlop = 0;
    
    public HorizontalPager(Context context)
    {
        super(context);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The default measure gives the group its own size, which each child then receives
        // exactly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for(int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int width = r - l;
        for(int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        // On a size change the scroll is reset so the current screen stays aligned with its
        // child's new position.
        if(changed)
            scrollTo(_currentScreen * width, 0);
    }

    /**
     * Tells the listener when the screen changes; a listener may switch again from inside.
     */
    public void setCurrentScreen(int screen, boolean animate)
    {
        // Clamped into range: with three children 5 becomes 2 and -1 becomes 0; with none, min
        // gives -1 and max then gives 0.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        // A running animation is stopped so two animators never drive scrollX at once.
        if(_animator != null)
            _animator.cancel();
        
        if(animate)
        {
            // Animates setScrollX from its present value to the screen's offset.
            _animator = ObjectAnimator.ofInt(this, "scrollX", screen * getWidth());
            _animator.start();
        }
        else
            scrollTo(screen * getWidth(), 0);
        
        // The listener fires at once, before any animation ends, and only on a real change.
        // _currentScreen is set first, so a nested call sees the new value.
        if(screen != _currentScreen)
        {
            _currentScreen = screen;
            if(_listener != null)
                _listener.onScreenSwitched(screen);
        }
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener)
    {
        _listener = listener;
    }
    
    // Takes the touch from the pages once the finger moves sideways past the touch slop.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            _downX = ev.getX();
        // Only a move beyond the slop returns true; after that the events go to onTouchEvent,
        // which measures from the _downX recorded here.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - _downX) > _touchSlop;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        int width = getWidth();
        // Positive when the finger has moved left, which scrolls toward the next screen.
        float dragged = _downX - ev.getX();
        
        switch(ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                _downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if(_animator != null)
                    _animator.cancel();
                // Example with width 1000 on screen 1: a 300 px drag to the left scrolls to 1300.
                // The value is kept between 0 and the last screen's offset.
                scrollTo((int)Math.max(0, Math.min(_currentScreen * width + dragged, (getChildCount() - 1) * width)), 0);
                break;
            case MotionEvent.ACTION_UP:
                // A drag of a fifth of the screen moves one screen that way.
                int step = dragged > width / 5 ? 1 : (dragged < -width / 5 ? -1 : 0);
                // With width 1000, 250 px to the left gives step 1, while 150 px gives 0 and snaps
                // back; width / 5 is integer division.
                setCurrentScreen(_currentScreen + step, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                setCurrentScreen(_currentScreen, true);
                break;
        }
        // Returning true for every action keeps the event stream coming, including DOWN when no
        // child takes it.
        return true;
    }
}
