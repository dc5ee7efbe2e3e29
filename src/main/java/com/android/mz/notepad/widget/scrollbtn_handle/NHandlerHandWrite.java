/*
 * Selects normal handwriting mode when its button is released. sel and focus both deselect the
 * other group buttons, clear pitch, set writingType HAND, switch IMEHelper to HAND_MODE and show
 * the handwriting board. Only sel also sets HandView.originalDotW to 27 dp and requests a page
 * refresh. The constructor registers this handler as the activity's nhandlerHW so
 * NHandlerInsertImg can call focus.
 */
package com.android.mz.notepad.widget.scrollbtn_handle;

import android.view.MotionEvent;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.HandView;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.IMEHelper;
import com.android.mz.notepad.widget.ScrollButton;

import java.util.List;

public class NHandlerHandWrite extends NHandlerBase {

    public NHandlerHandWrite (ScrollButton scrollBtn,List<ScrollButton> scrollBtnGroup,EditNoteActivity context) {
        super(scrollBtn, scrollBtnGroup,context);
        context.nhandlerHW = this;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Selection happens on release, so a press alone changes nothing.
        if(event.getAction() == MotionEvent.ACTION_UP){
            sel();
        }
        super.onTouchEvent(event);
    }
    
    @Override
    public void unSel() {
        // Reached from a sibling's clearSelByGroup; hides the board and stops any writing in
        // progress.
        scrollBtn.isSel=false;
        context.control.handWriteBoard.visible=false;
        context.control.handWriteBoard.isWriting=false;
        super.unSel();
        scrollBtn.postInvalidate();
    }
    
    public void sel() {
        super.clearSelByGroup();
        context.control.pitch.clear();
        scrollBtn.isSel=true;
        context.control.writingType = ControlCore.WritingType.HAND;
        HandView.originalDotW=ControlCore.dip2px(27, context.getResources());
        IMEHelper.getInstance().action(IMEHelper.HAND_MODE);
        scrollBtn.postInvalidate();
        scrollBtn.context.control.scroll.needShow();
        context.control.handWriteBoard.visible=true;
        context.control.page.setNeedFresh(1);
    }
    /**
     * Restores handwriting mode without resetting the dot width or asking the page to refresh.
     */
    public void focus() {
    	super.clearSelByGroup();
    	context.control.pitch.clear();
    	scrollBtn.isSel=true;
    	context.control.writingType = ControlCore.WritingType.HAND;
    	IMEHelper.getInstance().action(IMEHelper.HAND_MODE);
    	scrollBtn.postInvalidate();
    	scrollBtn.context.control.scroll.needShow();
    	context.control.handWriteBoard.visible=true;
    }
}
