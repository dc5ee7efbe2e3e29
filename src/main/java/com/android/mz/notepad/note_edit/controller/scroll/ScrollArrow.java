/*
 * Manages the up and down arrow buttons at the right edge of the note: their shared x position and
 * margins, hit-testing on touch down, and repeating while held. A press runs the hit arrow's
 * handle() once, which sets downState. A background thread then calls handle() again every 200 ms
 * while downState still equals that arrow's state. touchEventCancel sets downState to 0, which
 * ends the thread at its next wake-up.
 */
package com.android.mz.notepad.note_edit.controller.scroll;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.ControlPage;

public class ScrollArrow {

    public ControlCore controlCore;
    public ScrollTop scrollTop;
    public ScrollBottom scrollBottom;
    public int left;
    public int verticalMargin;
    public int height;
    /** 0:default 1:scrollTop is down 2:scrollBottom is down*/
    public short downState;

    public ScrollArrow(ControlCore controlCore){
        verticalMargin = (int) controlCore.dip2px(18.5f);
        // Arrows start 6.6 dp plus 10.6 dp in from the right screen edge.
        left = (int) (EditNoteActivity.screenW - (controlCore.dip2px(6.6f) + controlCore.dip2px(10.6f)));

        // verticalMargin is set first because both arrow constructors use it to place themselves.
        scrollTop = new ScrollTop(controlCore,this);
        scrollBottom = new ScrollBottom(controlCore,this);
        this.controlCore = controlCore;
    }

    //down: change downState to 1 or 2
    public boolean touchEventDown(int x, int y) {
        final IHandler iHandler;
        final short state;
        if(scrollTop.rect().contains(x,y)){
            scrollTop.handle();
            state = 1;
            iHandler = scrollTop;
        }else if(scrollBottom.rect().contains(x,y)) {
            scrollBottom.handle();
            state = 2;
            iHandler = scrollBottom;
        }else{
            return false;
        }
        // handle() above has already set downState to state, so the thread started here keeps
        // repeating until a cancel changes it.
        longPress(state, iHandler);

        return true;
    }

    public void longPress(final short state, final IHandler iHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends only when downState differs from state; an exception is logged and the loop
                // carries on.
                while (true) {
                    try {
                        Thread.sleep(200);
                        if(state == downState) {
                            iHandler.handle();
                        }else{
                            return;
                        }
                    } catch (Exception e) {
                        SDUtil.writeLog(e);
                    }
                }
            }
        }).start();
    }

    //result:need refresh
    public boolean touchEventCancel(MotionEvent pointerEvent) {
        // True means an arrow had been held and the caller should redraw.
        if(downState != 0){
            downState = 0;
            return true;
        }else{
            return false;
        }
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(scrollTop.img, left, scrollTop.top, ControlPage.paint);
        canvas.drawBitmap(scrollBottom.img, left, scrollBottom.top, ControlPage.paint);
    }

    public boolean contains(int x, int y, int top, Bitmap bitmap) {
        Rect rect = rect(top, bitmap);
        return rect.contains(x, y);
    }

    public Rect rect(int top, Bitmap bitmap) {
        // The area starts verticalMargin above top and ends at the bitmap's bottom, reaching the
        // screen's right edge; for example, top 100, margin 28 and height 10 give 72 to 110.
        int rTop = top - verticalMargin;
        return new Rect(left, rTop,
                EditNoteActivity.screenW,
                rTop + bitmap.getHeight() + verticalMargin);
    }

    /**
     * Extra touch width to the left of the arrows, used by the ScrollTop and ScrollBottom hit
     * areas.
     */
    public int paddingLeft() {
        return (int) controlCore.dip2px(20);
    }
}
