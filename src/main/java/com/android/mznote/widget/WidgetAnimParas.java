/*
 * Holds three mutable x/y offsets, one per layer; WidgetAnimList writes the top layer's projected
 * offset here and reads it back.
 */
package com.android.mznote.widget;

public class WidgetAnimParas {
    public class PosOffset {

        float mX;
        float mY;
    }


    public PosOffset [] notes = new PosOffset[3];
    public WidgetAnimParas(){
        notes[0] = new PosOffset();
        notes[1] = new PosOffset();
        notes[2] = new PosOffset();
    }

}
