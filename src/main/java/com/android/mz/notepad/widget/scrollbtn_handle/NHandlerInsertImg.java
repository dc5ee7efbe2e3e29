/*
 * Toggles the insert-image panel (the InsertImg view) from its bottom button, and restores the
 * earlier input mode when the panel is dismissed. mIsClick tracks whether the panel is open. sel
 * opens the panel, closes it on a second tap, and refuses to open it without an SD card. The panel
 * calls back through IHighlightItem.ResumeHighlightItem, which refocuses the handwriting, quick or
 * keyboard handler according to writingType. Back key presses and activity results are also
 * handled here.
 */
package com.android.mz.notepad.widget.scrollbtn_handle;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.TextViewKeyBoard;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.HandWriteBoard;
import com.android.mz.notepad.widget.ScrollButton;
import com.android.mznote.R;
import com.android.mznote.share.IHighlightItem;
import com.android.mznote.view.InsertImg;
import com.android.mznote.view.ViewWidget;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class NHandlerInsertImg extends NHandlerBase implements IHighlightItem {
    public TextViewKeyBoard tvkb;
    InputMethodManager im=null;
    public boolean isShow=false;
    private InsertImg mInsertImg = null;
    public NHandlerInsertImg (ScrollButton scrollBtn,List<ScrollButton> scrollBtnGroup,EditNoteActivity context) {
        super(scrollBtn, scrollBtnGroup, context);
        // Looked up during construction, so the activity's layout must already contain
        // R.id.insert_img when the button is inflated.
        mInsertImg = (InsertImg) this.context.findViewById(R.id.insert_img);

        mInsertImg.SetActivityAndInterface(context,this, this);
        
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            sel();
        }
        super.onTouchEvent(event);
    }
    public boolean mIsClick = false;
    public void sel() {
        // Siblings are deselected first, which for example hides the soft keyboard, before the
        // panel is toggled.
        super.clearSelByGroup();
        context.control.pitch.clear();      
        if(mIsClick==false){
        	// Without an SD card, a toast is shown and the method returns with isSel still false
        	// and no redraw, while the siblings stay deselected.
        	if(!SDUtil.sdCardExist()){
        		ViewWidget.toast(context,context.getResources().getString(R.string.no_sdcard));
        		return;
        	}
        	scrollBtn.isSel=true;
        	mInsertImg.setVisibility(View.VISIBLE);
        	mIsClick = true;
        }else{
        	// A second tap while the panel is open closes it and clears the highlight.
        	scrollBtn.isSel=false;
        	mInsertImg.setVisibility(View.GONE);
        	mIsClick = false;
        }
        scrollBtn.postInvalidate();
    }
    public void unSel(){
    	scrollBtn.isSel=false;
    	// The panel is hidden only if it was open, so repeated deselection is harmless.
    	if(mIsClick){
    		mInsertImg.setVisibility(View.GONE);
    		mIsClick = false;
    	}
    	scrollBtn.postInvalidate();
    }

	@Override
	public void ResumeHighlightItem() {
		// Runs only while nhandlerR.mIsClick is false.
		if(context.nhandlerR.mIsClick == false){
			if(context.control.writingType == ControlCore.WritingType.HAND){
				context.nhandlerHW.focus();
				
			}else if(context.control.writingType == ControlCore.WritingType.HAND_QUICK){
				context.nhandlerQHW.focus();
				// focus() sets QUICK_START; this line then overwrites it with QUICKING.
				context.control.handWriteBoard.handState = HandWriteBoard.HandWriteState.QUICKING;
			}else if(context.control.writingType == ControlCore.WritingType.KEYBOARD){
				// In keyboard mode only the highlight is restored. isShow is set to false so the
				// next tap on the keyboard button runs sel and shows the soft keyboard again.
				if(!context.nhandlerKB.scrollBtn.isSel){
					context.nhandlerKB.scrollBtn.isSel = true;
					context.nhandlerKB.isShow = false;
					context.nhandlerKB.scrollBtn.postInvalidate();
				}
			}
			scrollBtn.context.control.page.setNeedFresh(2);
			// The restored handler keeps the highlight, and this button gives up its own highlight
			// and open flag.
			scrollBtn.isSel = false;
			mIsClick = false;
			scrollBtn.postInvalidate();
		}
	}
    /**
     * Returns false when it used the back press to close the panel, and true when the panel was
     * already closed so the caller can handle the key.
     */
    public boolean BackKeyEvent(){
    	boolean backKeyFlag = true;
    	if(mIsClick){
    		unSel();
    		backKeyFlag = false;
    	}
    	return backKeyFlag;
    }

    public void insertImg(String filePath) throws IOException {
        // The path is wrapped in a File, and any IOException from insertPic reaches the caller.
        context.control.page.insertPic(new File(filePath));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean res;
        // Delegates entirely to the panel and returns its boolean unchanged.
        res = mInsertImg.handleActivityResult(requestCode, resultCode, data);
        return res;
    }
}
