/*
 * Up arrow button under the title bar. Each handle() call scrolls the page half a line back toward
 * its start, stops at the top, requests a redraw and keeps the scroll bar in step.
 */
package com.android.mz.notepad.note_edit.controller.scroll;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.ControlPage;
import com.android.mznote.R;

public class ScrollTop implements IHandler{
    /** the arrow that from center to top */
    public Bitmap img;
    /** the Y of the arrow that from center to top */
    public int top;
    public ScrollArrow scrollArrow;
    public ControlCore controlCore;

    public ScrollTop(ControlCore controlCore, ScrollArrow scrollArrow) {
        this.scrollArrow = scrollArrow;
        this.controlCore = controlCore;
        // The arrow sits verticalMargin below the title bar.
        top = controlCore.titleBar.height + scrollArrow.verticalMargin;
        img = GraphUtil.bitmapZoom(controlCore.res,R.drawable.scroll_t
                ,controlCore.dip2px(10.6f),controlCore.dip2px(6.6f));
    }

    public Rect rect(){
        // The touch area extends verticalMargin above and below the image, and paddingLeft to its
        // left.
        return new Rect(scrollArrow.left - scrollArrow.paddingLeft(), top - scrollArrow.verticalMargin,
                EditNoteActivity.screenW, top + img.getHeight() + scrollArrow.verticalMargin);
    }

    @Override
    public void handle() {
        ControlPage page = controlCore.page;
        // Raising initY moves content down; titleBar.height is the value with the page's start at
        // the top, so it is the upper bound.
        page.initY = (int) (page.initY + controlCore.page.lineH * 0.5);
        if(controlCore.page.initY > controlCore.titleBar.height){
            controlCore.page.initY = controlCore.titleBar.height;
        }
        controlCore.page.setNeedFresh(2);  //draw refresh

        controlCore.scroll.freshPitch();

        // Marks the top arrow as held, which keeps ScrollArrow's repeat thread running.
        scrollArrow.downState = 1;

        controlCore.scroll.scrollBar.synchroLocation();
    }
}
