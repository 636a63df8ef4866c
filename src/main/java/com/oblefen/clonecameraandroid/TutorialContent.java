/*
 * Builds one page from its layout. The title is the guide_title string plus the guide number, and
 * the text is the page index over TutorialMenu.getMaxIndex(guide), so page 2 of a five-page guide
 * reads "2 / 5". The page keeps no state: both arrows hand guide and index back to the menu, which
 * decides what to show next.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One page of a guide: a placeholder picture, the guide's title and the page number, and buttons
 * to the previous and next page.
 */
public class TutorialContent extends FrameLayout
{
    public TutorialContent(Context context, final TutorialMenu menu, final int guide, final int index)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.activity_tutorial_detail, this);
        
        TextView title = (TextView)findViewById(R.id.tutoDetailTitle);
        title.setText(context.getString(R.string.guide_title) + " " + guide);
        TextView text = (TextView)findViewById(R.id.tutoDetailText);
        text.setText(index + " / " + TutorialMenu.getMaxIndex(guide));
        
        findViewById(R.id.tutorialGoLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                menu.onTutorialPrevClicked(guide, index);
            }
        });
        findViewById(R.id.tutorialGoRight).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                menu.onTutorialNextClicked(guide, index);
            }
        });
    }
}
