/*
 * A TextView that receives keyboard input for the note. It hands the input method a
 * MyInputConnection, so typed text goes to the note page rather than into the view's own text. The
 * context must be an EditNoteActivity, or the constructor's cast fails.
 */
package com.android.mz.notepad;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

/**
 * 接收键盘输入的容器
 */
public class TextViewKeyBoard extends TextView {
    private EditNoteActivity activity;

    public TextViewKeyBoard(Context context) {
        super(context);
        this.activity = (EditNoteActivity) context;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Passing false for fullEditor declares this a non-editor view to the base connection.
        return new MyInputConnection(this, false, activity);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // Returning true consumes multiple-key events, so none of them reach the TextView.
        return true;
    }
}
