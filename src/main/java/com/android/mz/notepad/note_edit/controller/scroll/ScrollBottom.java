/*
 * Down arrow button at the bottom of the visible area. Each handle() call scrolls the page half a
 * line toward its end, stops at the limit the scroll bar can reach, requests a redraw and moves
 * the bar to match. ScrollArrow calls handle() on touch down and repeatedly while the arrow is
 * held.
 */
package com.android.mz.notepad.note_edit.controller.scroll;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.ControlPage;
import com.android.mznote.R;

public class ScrollBottom implements IHandler{
    public ScrollArrow scrollArrow;
    public ControlCore controlCore;
    /** the arrow that from center to down */
    public Bitmap img;
    public int top;

    public ScrollBottom(ControlCore controlCore, ScrollArrow scrollArrow) {
        this.scrollArrow = scrollArrow;
        this.controlCore = controlCore;

        img = GraphUtil.bitmapZoom(controlCore.res,R.drawable.scroll_b
                ,controlCore.dip2px(10.6f),controlCore.dip2px(6.6f));

        // The arrow's bottom sits verticalMargin above the view's bottom edge, visibleHeight +
        // titleBar.height.
        top = controlCore.visibleHeight + controlCore.titleBar.height
                - scrollArrow.verticalMargin
                - img.getHeight();
    }

    /**
     * Recomputes top with the constructor's formula, for use after visibleHeight or the title bar
     * height changes.
     */
    public void setTop() {
        top = scrollArrow.controlCore.visibleHeight + scrollArrow.controlCore.titleBar.height
                - scrollArrow.verticalMargin
                - img.getHeight();
    }

    public Rect rect(){
        // The touch area runs from verticalMargin above the arrow down to the bottom of the
        // visible area.
        return new Rect(scrollArrow.left - scrollArrow.paddingLeft(), top - scrollArrow.verticalMargin,
                EditNoteActivity.screenW, controlCore.visibleHeight + controlCore.titleBar.height);
    }

    @Override
    public void handle() {
        ControlPage page = controlCore.page;
        // Lowering initY moves content up; with lineH 60 each call lowers it by 30.
        page.initY = (int) (page.initY - controlCore.page.lineH * 0.5);
        // The lowest allowed initY is the one the bar gives at its lowest position, so the arrow
        // cannot scroll past where dragging the bar can.
        int maxInitY = controlCore.scroll.scrollBar.freshInitY(controlCore.scroll
                .scrollBar.maxBottomByTop());
        if(controlCore.page.initY < maxInitY){
            controlCore.page.initY = maxInitY;
        }
        controlCore.page.setNeedFresh(2);

        controlCore.scroll.freshPitch();

        // Marks the bottom arrow as held, which keeps ScrollArrow's repeat thread running.
        scrollArrow.downState = 2;

        // The bar is moved to match the new initY.
        controlCore.scroll.scrollBar.synchroLocation();
    }
}
