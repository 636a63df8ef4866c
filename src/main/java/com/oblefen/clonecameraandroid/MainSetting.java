/*
 * Settings overlay inflated from main_setting that shows four DataManager preferences (grid,
 * sound, guide and quality) on PVSwitch controls. initialize first sets each switch from the
 * stored value, then attaches one shared listener that writes a switch's new state back to
 * DataManager. The quality switch is inverted: on means isOptmzResolution is false. Closing
 * unbinds the panel's resources and removes it from its parent.
 */
package com.oblefen.clonecameraandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class MainSetting extends FrameLayout {

    public MainSetting(Context context) {
        super(context);
        // All three constructors share initialize, so the panel behaves the same whether it is
        // built in code, as MainActivity does, or from XML.
        initialize(context);
    }

    public MainSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MainSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if( inflater != null ) {
            inflater.inflate(R.layout.main_setting, this);
        }

        // If the inflater was missing, the layout is absent, findViewById returns null and these
        // calls throw.
        ImageButton btnClose = (ImageButton)findViewById(R.id.setting_close_btn);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked(v);
            }
        });

        final PVSwitch pSwitchGrid = (PVSwitch)findViewById(R.id.settingGrid);
        final PVSwitch pSwitchSound = (PVSwitch)findViewById(R.id.settingSound);
        final PVSwitch pSwitchGuide = (PVSwitch)findViewById(R.id.settingGuide);
        final PVSwitch pSwitchQuality = (PVSwitch)findViewById(R.id.settingQuality);

        if( DataManager.sharedManager().isGridOn() ) pSwitchGrid.setOn(false);
        else pSwitchGrid.setOff(false);

        if( DataManager.sharedManager().isSoundOn() ) pSwitchSound.setOn(false);
        else pSwitchSound.setOff(false);

        if( DataManager.sharedManager().isGuideOn() ) pSwitchGuide.setOn(false);
        else pSwitchGuide.setOff(false);

        // Quality is shown inverted relative to the stored flag, so optimized resolution shows the
        // switch off; these two calls pass no argument, unlike the three above.
        if( DataManager.sharedManager().isOptmzResolution() ) pSwitchQuality.setOff();
        else pSwitchQuality.setOn();

        // Listeners are attached only after the switches show the stored values, so the initial
        // setup cannot reach this listener and write the values back.
        PVSwitch.PVSwitchListener switchListener = new PVSwitch.PVSwitchListener() {
            @Override
            public void onValueChanged(PVSwitch sender) {
                if( pSwitchGrid == sender ) {
                    DataManager.sharedManager().setGridOn(sender.isOn());
                }
                else if( pSwitchSound == sender ) {
                    DataManager.sharedManager().setSoundOn(sender.isOn());
                }
                else if( pSwitchGuide == sender ) {
                    DataManager.sharedManager().setGuideOn(sender.isOn());
                }
                else if( pSwitchQuality == sender ) {
                    // Negated to match the inverted display, so turning the switch on stores
                    // optimized resolution as false.
                    DataManager.sharedManager().setOptmzResolution(!sender.isOn());
                }
            }
        };

        pSwitchGrid.setListenenr(switchListener);
        pSwitchSound.setListenenr(switchListener);
        pSwitchGuide.setListenenr(switchListener);
        pSwitchQuality.setListenenr(switchListener);
    }

    private void onCloseClicked(View v) {
        // The cast expects the panel to sit in a ViewGroup, as it does when MainActivity adds it
        // to its container.
        DataManager.unBindResources(this);
        ((ViewGroup)getParent()).removeView(this);
    }
}
