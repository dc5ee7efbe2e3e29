package com.android.mz.notepad.note_edit.controller.scroll;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.ControlPage;
import com.android.mz.notepad.note_edit.controller.PitchStatus;
import com.android.mznote.R;

/**
 * The scroll thumb. Its top maps linearly onto page.initY through freshInitY and synchroLocation.
 */
public class ScrollBar {
    public Bitmap img;
    public volatile int top;

    public int left;
    public ControlCore controlCore;

    public boolean isDown = false;
    /** true while a position update thread is running */
    public volatile boolean isScrolling = false;

    public ScrollBar(ControlCore controlCore, ScrollTop scrollTop){
        this.controlCore = controlCore;
        img = GraphUtil.bitmapZoom(controlCore.res,R.drawable.scroll_m,
                controlCore.dip2px(9.33f),controlCore.dip2px(82));

        left = (int) (EditNoteActivity.screenW
                - controlCore.dip2px(7.33f)
                - img.getWidth());

        top = scrollTop.rect().bottom;
    }

    public boolean touchDown(int x,int y){
        final Rect r = rect();
        if(r.contains(x,y)){
            //hide keyboard if show
            if(controlCore.context.nhandlerKB.scrollBtn.isSel && controlCore.context.nhandlerKB.isShow)
                controlCore.context.nhandlerKB.hideInput();

            isDown = true;
            return true;
        }else
            return false;
    }

    /**
     * Centres the thumb on the touch and clamps it between maxTop() and maxBottomByTop(). initY is
     * updated on a thread; while one is running, later moves only change top, which it then takes up.
     */
    public void touchMove(int pX, int pY) {
        top = pY - img.getHeight()/2;
        if(top < maxTop()) {
            top = maxTop();
        }else if(top + img.getHeight() > maxBottom()){
            top = maxBottomByTop();
        }
        if (!isScrolling) {
            isScrolling = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Moves that came in meanwhile are taken up before the thread ends.
                        int done;
                        do {
                            done = top;
                            updateElementsPosition();
                        } while (done != top);
                    }catch(Exception e){
                        SDUtil.writeLog(e);
                    }
                    isScrolling = false;
                }
            }).start();
        }
    }

    private void updateElementsPosition() {
        controlCore.page.initY = freshInitY(top);
        controlCore.page.setNeedFresh(2);   //fresh draw

        // pitch is refreshed only when its status is not none.
        if (controlCore.pitch.curStatus != PitchStatus.none) {
            controlCore.pitch.needFresh = true;
        }
    }

    /**
     * @param posiInitY is located by scroll position(this.top)
     */
    public int freshInitY(int posiInitY){
        // a is the thumb's share of its travel, from 0 at maxTop() to 1 at maxBottomByTop(). For
        // example, range 400 and a thumb 100 below maxTop give 0.25; with pageH 2000, initY
        // becomes titleBar.height - 500.
        double a = (double) (posiInitY - maxTop())
                /
                range();
        //total_height - (height of view) <===> scroll_range - (height of scroll)
        double freshY = pageH() * a * -1;
        return ((int)freshY) + controlCore.titleBar.height;
    }

    /**
     * The inverse of freshInitY: places the thumb from initY, clamped only at the bottom.
     */
    public void synchroLocation(){
        top = (int) ((((controlCore.page.initY - controlCore.titleBar.height))
                        / -1 / pageH())
                * range() + maxTop());
        if(top + img.getHeight() > maxBottom())
            top = maxBottom()-img.getHeight();
    }

    /**
     * The scrollable distance: page height (at least visibleHeight) minus four lines and the title
     * bar height.
     */
    private double pageH(){
        double a = controlCore.page.getPageH();
        if(a<controlCore.visibleHeight) a=controlCore.visibleHeight;
        return a - (controlCore.page.lineH * 4 + controlCore.titleBar.height);
    }

    /**@return scrollTop.top+scrollTop.img.getHeight()+ scrollTop.scrollArrow.verticalMargin*/
    public int maxTop(){
        ScrollTop scrollTop = controlCore.scroll.scrollArrow.scrollTop;
        return scrollTop.rect().bottom;
    }

    /**@return scrollBottom.top- scrollBottom.scrollArrow.verticalMargin*/
    public int maxBottom(){
        ScrollBottom scrollBottom = controlCore.scroll.scrollArrow.scrollBottom;
        return scrollBottom.rect().top;
    }

    /** @return the largest top the bar may have: maxBottom() - img height */
    public int maxBottomByTop(){
        return maxBottom() - img.getHeight();
    }

    public Rect rect(){
        return new Rect(left - controlCore.scroll.scrollArrow.paddingLeft(), top
                , EditNoteActivity.screenW,
                top+img.getHeight());
    }

    /**
     * The thumb top's travel, which freshInitY divides by.
     */
    public int range(){
        return maxBottom() - maxTop() - img.getHeight();
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(img,left,top, ControlPage.paint);
    }
}
