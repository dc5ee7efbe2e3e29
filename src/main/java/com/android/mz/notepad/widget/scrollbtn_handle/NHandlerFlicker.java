/*
 * Handles a momentary button. It shows the pressed backdrop while a finger is down, runs the
 * supplied NAction when the finger lifts, and then clears the highlight. It is built with no group
 * and no activity.
 */
package com.android.mz.notepad.widget.scrollbtn_handle;

import android.view.MotionEvent;

import com.android.mz.notepad.widget.ScrollButton;

//一闪而过动画
public class NHandlerFlicker extends NHandlerBase {
    public NAction action;
    public NHandlerFlicker (ScrollButton scrollBtn,NAction action) {
        super(scrollBtn, null,null);
        this.action = action;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            scrollBtn.isSel=true;
            scrollBtn.postInvalidate();
        }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
            scrollBtn.isSel=false;
            scrollBtn.postInvalidate();
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            // The action runs before isSel is cleared, so the button still looks pressed while the
            // action runs.
            action.action();
            scrollBtn.isSel=false;
            scrollBtn.postInvalidate();
        }
    }
    
    public interface NAction{
        void action();
    }
}
