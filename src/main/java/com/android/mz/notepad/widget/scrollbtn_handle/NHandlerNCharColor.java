/*
 * Toolbar handler for a font colour button. A finger lift selects it. Selecting swaps in the
 * highlighted drawable, sets the handwriting board's paint to this colour and runs the base
 * clearSelByGroup before redrawing. unSel puts back the plain drawable.
 */
package com.android.mz.notepad.widget.scrollbtn_handle;

import android.graphics.Color;
import android.view.MotionEvent;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.widget.ScrollButton;
import com.android.mznote.R;

import java.util.List;

public class NHandlerNCharColor extends NHandlerBase {
    public int color;

    public NHandlerNCharColor(ScrollButton scrollBtn, List<ScrollButton> scrollBtnGroup, EditNoteActivity context, int color) {
        super(scrollBtn, scrollBtnGroup, context);
        this.color = color;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_UP){
            sel();
        }
        super.onTouchEvent(event);
    }

    @Override
    public void unSel() {
        // Only Color.RED and Color.BLACK have drawables. Any other colour leaves drawableId as it
        // was, but sel still applies that colour to the paint.
        if(color== Color.RED)
            scrollBtn.drawableId= R.drawable.font_color_red;
        else if(color==Color.BLACK)
            scrollBtn.drawableId=R.drawable.font_color_black;
        scrollBtn.postInvalidate();
    }

    @Override
    public void sel() {
        if(color== Color.RED)
            scrollBtn.drawableId= R.drawable.font_color_red_sel;
        else if(color==Color.BLACK)
            scrollBtn.drawableId=R.drawable.font_color_black_sel;
        context.control.handWriteBoard.paint.setColor(color);
        super.clearSelByGroup();
        scrollBtn.postInvalidate();
    }
}
