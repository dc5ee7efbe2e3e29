/*
 * Selects quick-handwriting mode. sel sets writingType HAND_QUICK, switches IMEHelper to
 * SPEED_MODE, sets a 20 dp dot width, puts the board in QUICK_START with quickWrite on, shows it,
 * and asks the page to refresh. focus does the same without the dot width or refresh and takes the
 * starting state as a parameter. unSel turns the board flags back off and returns the board to
 * GENERAL. The constructor registers this handler as nhandlerQHW on the activity.
 */
package com.android.mz.notepad.widget.scrollbtn_handle;

import android.view.MotionEvent;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.HandView;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.HandWriteBoard;
import com.android.mz.notepad.note_edit.controller.IMEHelper;
import com.android.mz.notepad.widget.ScrollButton;

import java.util.List;

public class NHandlerHandWriteQuick extends NHandlerBase {

    public NHandlerHandWriteQuick (ScrollButton scrollBtn,List<ScrollButton> scrollBtnGroup,EditNoteActivity context) {
        super(scrollBtn, scrollBtnGroup,context);
        this.context.nhandlerQHW= this;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            sel();
        }
        super.onTouchEvent(event);
    }

    @Override
    public void unSel() {
        scrollBtn.isSel = false;
        context.control.handWriteBoard.visible = false;
        context.control.handWriteBoard.isWriting = false;
        // Unlike the normal handwriting handler, deselection here also clears pitch.
        context.control.pitch.clear();
        // Returning to GENERAL with quickWrite off keeps the board from staying in quick mode
        // after another button is chosen.
        context.control.handWriteBoard.setHandState(HandWriteBoard.HandWriteState.GENERAL);
        context.control.handWriteBoard.quickWrite = false;
        super.unSel();
        scrollBtn.postInvalidate();

    }

    public void sel() {
        super.clearSelByGroup();
        context.control.pitch.clear();
        scrollBtn.isSel = true;
        context.control.writingType = ControlCore.WritingType.HAND_QUICK;
        IMEHelper.getInstance().action(IMEHelper.SPEED_MODE);
        // 20 dp here against 27 dp in normal handwriting mode.
        HandView.originalDotW = ControlCore.dip2px(20, context.getResources());
        scrollBtn.postInvalidate();
        scrollBtn.context.control.scroll.needShow();
        context.control.handWriteBoard.setHandState(HandWriteBoard.HandWriteState.QUICK_START);
        context.control.handWriteBoard.quickWrite = true;
        context.control.handWriteBoard.visible=true;
        context.control.page.setNeedFresh(1);
    
    }
    /**
     * The caller chooses the board state; NHandlerInsertImg calls the no-argument form and then
     * overwrites handState with QUICKING.
     */
    public void focus(HandWriteBoard.HandWriteState handWriteState){
    	super.clearSelByGroup();
    	context.control.pitch.clear();
    	scrollBtn.isSel = true;
    	context.control.writingType = ControlCore.WritingType.HAND_QUICK;
    	IMEHelper.getInstance().action(IMEHelper.SPEED_MODE);
    	scrollBtn.postInvalidate();
    	scrollBtn.context.control.scroll.needShow();
    	context.control.handWriteBoard.setHandState(handWriteState);
    	context.control.handWriteBoard.quickWrite = true;
    	context.control.handWriteBoard.visible=true;
    }
	/**
	 * Defaults to QUICK_START, the same state sel uses.
	 */
	public void focus() {
	    focus(HandWriteBoard.HandWriteState.QUICK_START);
	}
}
