/*
 * Runs the tutorial screen: a scrolling menu of nine guide buttons and, once one is tapped, a
 * HorizontalPager of TutorialContent pages for that guide laid over the same area. Only one guide
 * is open at a time, held in _detailScroll, and the menu's visibility records which view is
 * showing, which the back button reads. onTutorialPrevClicked and onTutorialNextClicked take the
 * same 1-based page numbers each TutorialContent is built with and turn them into 0-based pager
 * screens. Without the tutorial unlock, guide 1 can be paged through in full, while every other
 * guide stops at its first page and raises a purchase popup.
 */
package com.oblefen.clonecameraandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.analytics.tracking.android.Log;

public class TutorialMenu extends Activity
{
    /**
     * Application context, handed to the purchase popup when it is built.
     */
    Context _context = null;
    TutorialMenu _this = null;
    
    /**
     * Pager for the open guide, or null while the menu is showing; the prev, next, preparePage and
     * popup methods all dereference it, so they need a guide to be open.
     */
    HorizontalPager _detailScroll = null;
    /**
     * Popup now on screen, or null; checked so a second swipe does not stack another popup on top.
     */
    PurchasePopup _popup = null;
    
    /**
     * Cached unlock flag, read here in onCreate and again each time the popup closes; nothing else
     * refreshes it.
     */
    boolean _hasPurchased = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_main);
        
        _context = getApplicationContext();
        _this = this;
        
        _hasPurchased = DataManager.sharedManager().isUnlockedTutorial();
        
        // HOME btn
        ImageButton btnHome = (ImageButton)findViewById(R.id.tutorial_home);
        btnHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishing after starting MainActivity keeps this screen off the back stack.
                Intent intent = new Intent(TutorialMenu.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Back btn
        ImageButton btnBack = (ImageButton)findViewById(R.id.tutorial_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // loadTutorialDetail makes this menu INVISIBLE, so isShown() being false means a
                // guide is open.
                ScrollView menu = (ScrollView)findViewById(R.id.tutorialMenuScroll);
                
                // if going back 
                if(menu.isShown() == false)
                {
                    menu.setVisibility(View.VISIBLE);
                    // The pages are cleared and the pager removed from the container before the
                    // reference is dropped, so the next guide starts with a fresh pager and no
                    // leftover views.
                    _detailScroll.removeAllViews();
                    RelativeLayout container = (RelativeLayout)findViewById(R.id.tutorialCotainer);
                    container.removeView(_detailScroll);
                    _detailScroll = null;
                }
                // if staying at menu, just go back to main
                else
                {
                    Intent intent = new Intent(TutorialMenu.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
    
        // One listener serves all nine buttons; the Integer tag set below names the guide, e.g.
        // tag 4 becomes "4" and then guide 4.
        View.OnClickListener onTutorialClicked = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d("tag " + v.getTag());
                
                int tag = Integer.parseInt(v.getTag().toString());
                loadTutorialDetail(tag);
            }
        };
        
        // tutorial btns
        ImageButton btnTuto1 = (ImageButton)findViewById(R.id.btn_tutorial_1);
        ImageButton btnTuto2 = (ImageButton)findViewById(R.id.btn_tutorial_2);
        ImageButton btnTuto3 = (ImageButton)findViewById(R.id.btn_tutorial_3);
        ImageButton btnTuto4 = (ImageButton)findViewById(R.id.btn_tutorial_4);
        ImageButton btnTuto5 = (ImageButton)findViewById(R.id.btn_tutorial_5);
        ImageButton btnTuto6 = (ImageButton)findViewById(R.id.btn_tutorial_6);
        ImageButton btnTuto7 = (ImageButton)findViewById(R.id.btn_tutorial_7);
        ImageButton btnTuto8 = (ImageButton)findViewById(R.id.btn_tutorial_8);
        ImageButton btnTuto9 = (ImageButton)findViewById(R.id.btn_tutorial_9);
        
        // Tags must be set before any click, since the shared listener parses them; the numbers 1
        // to 9 are the guide ids getMaxIndex understands.
        btnTuto1.setTag(Integer.valueOf(1));
        btnTuto2.setTag(Integer.valueOf(2));
        btnTuto3.setTag(Integer.valueOf(3));
        btnTuto4.setTag(Integer.valueOf(4));
        btnTuto5.setTag(Integer.valueOf(5));
        btnTuto6.setTag(Integer.valueOf(6));
        btnTuto7.setTag(Integer.valueOf(7));
        btnTuto8.setTag(Integer.valueOf(8));
        btnTuto9.setTag(Integer.valueOf(9));
        
        btnTuto1.setOnClickListener(onTutorialClicked);
        btnTuto2.setOnClickListener(onTutorialClicked);
        btnTuto3.setOnClickListener(onTutorialClicked);
        btnTuto4.setOnClickListener(onTutorialClicked);
        btnTuto5.setOnClickListener(onTutorialClicked);
        btnTuto6.setOnClickListener(onTutorialClicked);
        btnTuto7.setOnClickListener(onTutorialClicked);
        btnTuto8.setOnClickListener(onTutorialClicked);
        btnTuto9.setOnClickListener(onTutorialClicked);
    }
    
    /**
     * Hides the menu, then lays a new pager over the same area by copying the menu's layout
     * params, and fills it with one page per index from 1 to getMaxIndex(guide). Guide 4, for
     * example, gives pages 1 to 7 on screens 0 to 6, while an unknown guide gives an empty pager.
     */
    protected void loadTutorialDetail(int guide)
    {
        RelativeLayout container = (RelativeLayout)findViewById(R.id.tutorialCotainer);
        ScrollView menu = (ScrollView)findViewById(R.id.tutorialMenuScroll);
        menu.setVisibility(View.INVISIBLE);
        
        _detailScroll = new HorizontalPager(getApplicationContext());
        _detailScroll.setLayoutParams(menu.getLayoutParams());
        container.addView(_detailScroll);
        
        for(int index = 1; index <= getMaxIndex(guide); index++)
        {
            TutorialContent contents = new TutorialContent(getApplicationContext(), this, guide, index);
            _detailScroll.addView(contents);
        }
        
        // Final copy so the anonymous listener below can read the guide.
        final int selectedGuide = guide;
        _detailScroll.setOnScreenSwitchListener(
                new HorizontalPager.OnScreenSwitchListener()
                {
                    @Override
                    public void onScreenSwitched(int screen)
                    {
                        Log.i("pagin to :" + screen);
                        
                        // Guide 1 is free; for guides 2 to 9, reaching screen 1 (page 2) without
                        // the unlock opens the popup, which also sends the pager back to screen 0.
                        // Guide 3 swiped to its second page therefore snaps back to its first.
                        if(_hasPurchased == false && selectedGuide != 1 && screen == 1)
                            showPurchasePopup();
                    }
                });

    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    //index start at 1 
    public static int getMaxIndex(int guide)
    {
        // Returns the page count of a guide: 5 for guides 1 to 3, 8 and 9, and 7 for guides 4 to
        // 7. Any other value logs an error and returns 0, so no pages get built and next never
        // advances.
        int maxIndex = 0;
        
        switch (guide)
        {
            case 1: maxIndex = 5; break;
            case 2: maxIndex = 5; break;
            case 3: maxIndex = 5; break;
            case 4: maxIndex = 7; break;
            case 5: maxIndex = 7; break;
            case 6: maxIndex = 7; break;
            case 7: maxIndex = 7; break;
            case 8: maxIndex = 5; break;
            case 9: maxIndex = 5; break;
            default:
                Log.e("Invalid Guide");
                break;
        }
        
        return maxIndex;
    }
    
    /**
     * Moves to the page before the given 1-based page: index 3 goes to screen 1, which holds page
     * 2. On page 1 nothing happens.
     */
    public void onTutorialPrevClicked(int guide, int index)
    {
        Log.i("Prev index:" + index);
        
        if(index > 1)
            _detailScroll.setCurrentScreen(index-1 - 1, true); // index start at 1 
    }

    /**
     * Moves to the page after the given 1-based page: in guide 4, index 3 goes to screen 3, which
     * holds page 4. On the last page, index 7, nothing happens; guide only serves to look up that
     * limit.
     */
    public void onTutorialNextClicked(int guide, int index)
    {
        Log.i("Next index:" + index);
        
        if(index < getMaxIndex(guide))
            _detailScroll.setCurrentScreen(index+1 - 1, true);
    }
    
    /**
     * Appends the last page of the previous guide (when guide is above 1), then pages 1 and 2 of
     * this guide, onto the existing pager. screen starts at -1 and counts up to the position of
     * the last page added. Guide 3 adds guide 2 page 5 at 0, page 1 at 1 and page 2 at 2; guide 1
     * adds only page 1 at 0 and page 2 at 1.
     */
    public void preparePage(int guide)
    {
        int prvGuide = guide - 1;
        int screen = -1;

        if(prvGuide > 0)
        {
            int prvIndex = getMaxIndex(prvGuide);
            TutorialContent content0 = new TutorialContent(getApplicationContext(), this, prvGuide, prvIndex);
            _detailScroll.addView(content0);
            screen++;
        }

        TutorialContent content1 = new TutorialContent(getApplicationContext(), this, guide, 1);
        _detailScroll.addView(content1);
        screen++;
        
        TutorialContent content2 = new TutorialContent(getApplicationContext(), this, guide, 2);
        _detailScroll.addView(content2);
        screen++;
        
        // Page 2 was added last, so screen-1 is page 1 of this guide: screen 1 for guide 3, screen
        // 0 for guide 1. No animation is used.
        _detailScroll.setCurrentScreen(screen-1, false);
    }
    
    //---------------------------
    // Purchase Popup
    //---------------------------
    private void showPurchasePopup()
    {
        // Builds and adds the popup only when none is open, but always rewinds the pager below.
        if(_popup == null)
        {
            Log.i("showPurchasePopup");
            RelativeLayout container = (RelativeLayout)findViewById(R.id.tutorial_container);
            _popup = new PurchasePopup(_context, this);
            _popup.setOnPopupCloseListener(new PurchasePopup.PurchasePopupCloseListener(){
                @Override
                public void onPopupClosed()
                {
                    // Rereading the flag lets a purchase made in the popup lift the page lock;
                    // clearing _popup lets a later swipe open a new one.
                    _hasPurchased = DataManager.sharedManager().isUnlockedTutorial();
                    _popup = null;
                }
            });
            container.addView(_popup);
        }
        
        // Animates back to the first page even when a popup is already up, so a locked page cannot
        // stay in view.
        _detailScroll.setCurrentScreen(0, true);
    }
    
}
