/*
 * A single tile in a filter picker, holding a thumbnail button and a name label inflated from
 * filter_select_view_item into this frame. Each constructor inflates the layout and then caches
 * both child views, which later setters use. setName writes the name to the label and also stores
 * it as the button's tag, so a click listener that receives the button can read which filter it
 * stands for. setImage keeps the bitmap so that recycleImage or destroy can free it, and destroy
 * is the teardown call.
 */
package com.oblefen.clonecameraandroid.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblefen.clonecameraandroid.DataManager;
import com.oblefen.clonecameraandroid.R;

public class FilterSelectViewItem extends FrameLayout {

    Bitmap _Image = null;
    ImageButton _ImageButton = null;
    TextView _NameView = null;

    public FilterSelectViewItem(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if ( layoutInflater != null)
        {
            layoutInflater.inflate(R.layout.filter_select_view_item, this);
        }
        initialize();
    }

    public FilterSelectViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if ( layoutInflater != null)
        {
            layoutInflater.inflate(R.layout.filter_select_view_item, this);
        }
        initialize();
    }

    public FilterSelectViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if ( layoutInflater != null)
        {
            layoutInflater.inflate(R.layout.filter_select_view_item, this);
        }
        initialize();
    }

    /**
     * Runs after inflation in every constructor and again from onFinishInflate, so the lookups can
     * happen twice. If the inflater was null, both fields end up null and every later setter
     * throws NullPointerException.
     */
    protected void initialize()
    {
        _ImageButton = (ImageButton) findViewById(R.id.filter_select_view_item_image);
        _NameView = (TextView) findViewById(R.id.filter_select_view_item_text);
    }

    /**
     * Runs when the tile is built from XML, so child views declared there are found even without
     * the constructor's own inflate.
     */
    @Override
    protected void onFinishInflate()
    {
        initialize();
    }

    /**
     * The button is detached first so that it never holds a bitmap that has already been recycled.
     * When no image was set, nothing happens.
     */
    public void recycleImage()
    {
        if ( _Image != null )
        {
            _ImageButton.setImageBitmap(null);
            _Image.recycle();    // 메모리 해제
        }
    }

    public void setImage( Bitmap a_Bitmap )
    {
        _Image = a_Bitmap;
        _ImageButton.setImageBitmap(a_Bitmap);
    }

    public void setName( String a_Name )
    {
        _NameView.setText( a_Name );
        _ImageButton.setTag(a_Name);
    }

    public void destroy()
    {
        recycleImage();    // 메모리 해제
        _ImageButton.setTag(null);
        DataManager.unBindResources(this);
    }

    /**
     * The listener is attached to the inner button rather than to this frame, so taps elsewhere on
     * the tile do not fire it. The View passed to onClick is the ImageButton, and its tag carries
     * the name set by setName.
     */
    @Override
    public void  setOnClickListener  (  View.OnClickListener a_Listener ) {
        _ImageButton.setOnClickListener ( a_Listener );
    }

}
