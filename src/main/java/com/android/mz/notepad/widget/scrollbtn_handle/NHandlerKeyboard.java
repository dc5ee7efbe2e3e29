/*
 * Shows or hides the system soft keyboard from its bottom button. isShow records whether sel has
 * opened it: a release calls sel when it is false and hideInput when it is true, so taps
 * alternate. sel sets writingType KEYBOARD, gives the activity's tvkb focus and posts
 * showSoftInput. hideInput swaps the icon back and hides the keyboard. The constructor registers
 * this handler as nhandlerKB on the activity.
 */
package com.android.mz.notepad.widget.scrollbtn_handle;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.TextViewKeyBoard;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.IMEHelper;
import com.android.mz.notepad.widget.ScrollButton;
import com.android.mznote.R;

import java.util.List;

public class NHandlerKeyboard extends NHandlerBase {
    public TextViewKeyBoard tvkb;
    InputMethodManager im = null;
    public boolean isShow = false;

    public NHandlerKeyboard (ScrollButton scrollBtn, List<ScrollButton> scrollBtnGroup, EditNoteActivity context) {
        super(scrollBtn, scrollBtnGroup, context);
        context.nhandlerKB=this;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isShow == false) {
                sel();
            } else {
                // A second tap hides the keyboard but leaves isSel true, so the button stays
                // highlighted.
                hideInput();
            }
        }
        super.onTouchEvent(event);

    }

    public void sel() {
        super.clearSelByGroup();
        context.control.pitch.clear();
        scrollBtn.isSel = true;
        context.control.writingType = ControlCore.WritingType.KEYBOARD;
        context.control.handWriteBoard.quickIng = false;
        scrollBtn.drawableId = R.drawable.keyboard_up;
        tvkb = scrollBtn.context.tvkb;
        // The text is cleared on every selection before the field takes focus.
        tvkb.setText("");
        // showSoftInput acts on a view that can hold focus, so tvkb is made focusable and focused
        // first.
        tvkb.setFocusable(true);
        tvkb.setFocusableInTouchMode(true);
        tvkb.requestFocus();
        im = (InputMethodManager) scrollBtn.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Posted through a Handler on the current thread's Looper, so the keyboard request and the
        // IME mode switch run after the current message finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                im.showSoftInput(tvkb, 0);
                IMEHelper.getInstance().action(IMEHelper.SYSTEM_MODE);
            }
        },1);
        isShow = true;
        scrollBtn.postInvalidate();
    }

    @Override
    public void unSel() {
        scrollBtn.isSel = false;
        hideInput();
        scrollBtn.postInvalidate();
        
    }

    public void hideInput() {
        scrollBtn.drawableId = R.drawable.keyboard_down;
        // im is set only by sel; if unSel reaches here before any sel, the hide call is skipped
        // but the icon and isShow are still reset.
        if (im != null) {
            im.hideSoftInputFromWindow(scrollBtn.context.tvkb.getWindowToken(), 0);
        }
        // Reset so the next release on this button opens the keyboard again.
        isShow = false;
    }
    
}
