/*
 * Draws a semi-transparent red stroked line through a list of points in onDraw, scaled from point
 * units to pixels. The path is rebuilt on every draw from the public fields: _oAnimationPointArray
 * supplies the points, _nArrayIdx sets how far along them to draw, and _nSign chooses between a
 * partial forward line and the full line followed by a mirrored return. Nothing is drawn while the
 * point list is null.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ManView extends View
{
    public float[] _arrLinePoint = null;
    public int _nArrayIdx = 0;
    Paint _oPaint = new Paint();
    public ArrayList<PointF> _oAnimationPointArray = null;
    public int _nSign = 1;
    /**
     * Set in initialize to dpToPx(67) / 91; if dpToPx returned 134, the factor would be about
     * 1.47.
     */
    public float _scaleFactor = 1.0f;

    public ManView(Context context)
    {
        super(context);
        initialize();
    }

    public ManView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ManView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize()
    {
        // The setup reads DataManager, so it is skipped in the layout editor's preview.
        if(isInEditMode() == false)
        {
            // Clears the will-not-draw flag so that onDraw runs.
            this.setWillNotDraw(false);
            _oPaint.setAntiAlias(true);
            _oPaint.setStrokeWidth(11.0f * DataManager.scaleFactor);
            _oPaint.setStyle(Paint.Style.STROKE);
            // Alpha 178 of 255 gives a red at about 70 percent opacity, and the stroke width
            // scales with DataManager.scaleFactor.
            _oPaint.setColor(Color.argb(178, 255, 0, 0));

            _scaleFactor = DataManager.dpToPx(67.0f, getResources()) / 91.0f;
        }

    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if(_oAnimationPointArray != null)
        {

            Path oPath = new Path();
            // Every point is multiplied by 0.75 * 0.8 = 0.6 and by _scaleFactor, so with
            // _scaleFactor 1.5 an x of 50 maps to 45. The list must hold at least one point or
            // get(0) throws. Unlike the later points, this one is not truncated to int first.
            oPath.moveTo(_oAnimationPointArray.get(0).x * 0.75f * 0.8f * _scaleFactor,
                    _oAnimationPointArray.get(0).y * 0.75f * 0.8f * _scaleFactor);

            if(_nSign == -1)
            {
                for(int i = 1; i < _oAnimationPointArray.size(); i++)
                {
                    float fX = (int)_oAnimationPointArray.get(i).x;
                    float fY = (int)_oAnimationPointArray.get(i).y;
                    fX = (float) (fX * (_scaleFactor * (0.75 * 0.8)));
                    fY = (float) (fY * (_scaleFactor * (0.75 * 0.8)));
                    oPath.lineTo(fX, fY);
                }

                // walk back along the points, mirrored horizontally
                for(int i = 0; i < _oAnimationPointArray.size() - _nArrayIdx; i++)
                {
                    // This loop runs size - _nArrayIdx times from the last point backwards, so
                    // with 10 points and _nArrayIdx 4 it visits indices 9 down to 4. x becomes 160
                    // - x, a mirror about x 80, so an x of 30 becomes 130 before scaling.
                    int nIdx = i;
                    float fX = (int)_oAnimationPointArray.get(_oAnimationPointArray.size() - nIdx - 1).x;
                    float fY = (int)_oAnimationPointArray.get(_oAnimationPointArray.size() - nIdx - 1).y;
                    fX = (float) ((80.0f - fX + 80.0f) * (_scaleFactor * (0.75 * 0.8)));
                    fY = (float) (fY * (_scaleFactor * (0.75 * 0.8)));
                    oPath.lineTo(fX, fY);
                }
            }
            else
            {
                // Only points 1 to _nArrayIdx - 1 are joined, so an _nArrayIdx of 1 or less leaves
                // a bare moveTo and nothing visible.
                for(int i = 1; i < _nArrayIdx; i++)
                {
                    float fX = (int)_oAnimationPointArray.get(i).x;
                    float fY = (int)_oAnimationPointArray.get(i).y;
                    fX = (float) (fX * (_scaleFactor * (0.75 * 0.8)));
                    fY = (float) (fY * (_scaleFactor * (0.75 * 0.8)));
                    oPath.lineTo(fX, fY);
                }
            }

            canvas.drawPath(oPath, _oPaint);
        }
    }
}
