/*
 * Toggles the note-sharing panel from a toolbar button and brings back the earlier input mode when
 * the panel is done. The constructor looks up the ShareNote view and passes this handler to it as
 * its IHighlightItem callback, so ResumeHighlightItem is the route back from the panel. sel opens
 * or closes the panel and keeps mIsClick and the button's isSel in step. unSel and BackKeyEvent
 * only ever close it.
 */
package com.android.mz.notepad.widget.scrollbtn_handle;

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
import com.android.mznote.view.ShareNote;
import com.android.mznote.view.ViewWidget;

import java.util.List;

public class NHandlerRetransmission extends NHandlerBase  implements IHighlightItem{

    InputMethodManager im = null;

    // 标记输入法是否显示
    public boolean isShow = false;

    // 输入法键盘
    public TextViewKeyBoard tvkb;

    private ShareNote mShareNote = null;//分享功能

    /**
     * True while the share panel is shown. sel flips it, and unSel and ResumeHighlightItem reset
     * it.
     */
    public boolean mIsClick = false;

    public NHandlerRetransmission(ScrollButton scrollBtn, List<ScrollButton> scrollBtnGroup, EditNoteActivity context) {
        super(scrollBtn, scrollBtnGroup, context);
        // The activity's layout must contain R.id.share_note, because the cast result is used on
        // the next line.
        mShareNote = (ShareNote) this.context.findViewById(R.id.share_note);
        mShareNote.SetActivityAndInterface(context, this);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            sel();
        }
        super.onTouchEvent(event);
    }

    @Override
    public void sel() {
        super.clearSelByGroup();
        context.control.pitch.clear();
        if (!mIsClick) {
            // Opening needs an SD card. Without one a toast is shown, and the early return leaves
            // the button unselected and skips the redraw.
            if (!SDUtil.sdCardExist()) {
                ViewWidget.toast(context, context.getResources().getString(R.string.no_sdcard));
                return;
            }
            scrollBtn.isSel = true;
            mShareNote.setVisibility(View.VISIBLE);
            mIsClick = true;
        } else {
            scrollBtn.isSel = false;
            mShareNote.setVisibility(View.GONE);
            mIsClick = false;
        }
        scrollBtn.postInvalidate();
    }

    @Override
    public void unSel() {
        scrollBtn.isSel = false;
        if (mIsClick) {
            mShareNote.setVisibility(View.GONE);
            mIsClick = false;
        }
        scrollBtn.postInvalidate();
    }

    @Override
    public void ResumeHighlightItem()
    {
        // 显示之前的输入法
        if (!context.nHandlerInsertImg.mIsClick) {
            // Nothing is restored while the insert-image handler is open. Otherwise the handler
            // for the current writingType gets focus back, and quick handwriting also puts the
            // board back into QUICKING.
            if (context.control.writingType == ControlCore.WritingType.HAND) {
                context.nhandlerHW.focus();
            }
            else if(context.control.writingType== ControlCore.WritingType.HAND_QUICK) {
                context.nhandlerQHW.focus();
                context.control.handWriteBoard.handState= HandWriteBoard.HandWriteState.QUICKING;
            }
            else if (context.control.writingType == ControlCore.WritingType.KEYBOARD
                    && !context.nhandlerKB.scrollBtn.isSel) {
                // In keyboard mode only the button is highlighted again, with isShow set false,
                // and only if it is not already selected.
                context.nhandlerKB.scrollBtn.isSel = true;
                context.nhandlerKB.isShow = false;
                context.nhandlerKB.scrollBtn.postInvalidate();
            }
            scrollBtn.context.control.page.setNeedFresh(2);
            scrollBtn.isSel = false;
            mIsClick = false;
            scrollBtn.postInvalidate();
        }
    }

    /**
     * Returns false when closing the panel used up the back key, and true when the caller should
     * handle back itself.
     */
    public boolean BackKeyEvent(){
        if (mIsClick)
        {
            unSel();
            return false;
        }
        return true;
    }
}
