/*
 * Routes input-method text and keys into the note page instead of a text buffer. Composing text is
 * added as chars flagged isTemp, and tempCount records how many there are. Each later composing
 * update or commit first deletes that many chars with delChar, then adds its own chars.
 * finishComposingText keeps whatever composing chars remain and resets the count. Key-up events
 * for delete, enter and the digits 0 to 9 are applied to the page directly.
 */
package com.android.mz.notepad;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.android.mz.notepad.note_edit.model.NCharBase;
import com.android.mz.notepad.note_edit.model.NCharKeyboard2;

class MyInputConnection extends BaseInputConnection {
    private EditNoteActivity activity;

    public MyInputConnection(View targetView, boolean fullEditor, EditNoteActivity activity) {
        super(targetView, fullEditor);
        this.activity = activity;
    }

    public int tempCount;

    /**
     * Example: composing "ab" and then "abc" deletes 2 chars and adds 3, leaving tempCount at 3.
     */
    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        clearTemp();

        char[] cs = text.toString().toCharArray();

        for (int i = 0; i < cs.length; i++) {
            Character c = cs[i];
            NCharKeyboard2 nchar = new NCharKeyboard2(0);
            nchar.setV(c);
            nchar.isTemp = true;
            activity.control.page.addNChar(nchar, true);
        }
        tempCount = cs.length;
        return super.setComposingText(text, newCursorPosition);
    }

    /**
     * Replaces any composing chars with committed ones. Returns true without calling the base
     * class, so the base connection's own text handling is skipped.
     */
    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        clearTemp();
        char[] cs = text.toString().toCharArray();


        for (int i = 0; i < cs.length; i++) {

            Character c = cs[i];
            NCharKeyboard2 nchar = new NCharKeyboard2(0);
            nchar.setV(c);

            activity.control.page.addNChar(nchar, true);

        }
        return true;
    }

    /**
     * The composing chars are accepted as they stand: they stay, no longer temporary.
     */
    @Override
    public boolean finishComposingText() {
        // Every keyboard char on the page loses its temp flag, not only the ones from the current
        // composition.
        for (NCharBase nchar : activity.control.page.getNchars()) {
            if (nchar instanceof NCharKeyboard2) {
                ((NCharKeyboard2) nchar).isTemp = false;
            }
        }
        tempCount = 0;
        return super.finishComposingText();
    }

    /**
     * delChar is called once per counted composing char. The post-decrement leaves tempCount at -1
     * afterwards, which the greater-than-zero guard then treats as nothing to delete.
     */
    private void clearTemp() {
        if (tempCount > 0) {
            while (tempCount-- > 0) {
                activity.control.page.delChar();
            }
        }
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {

        // Only key-up events are handled, so each press adds or deletes once.
        if (event.getAction() == KeyEvent.ACTION_UP) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                activity.control.page.delChar();
                // Delete and enter return false without reaching the base class; digits and all
                // other keys still go to super.
                return false;
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                activity.control.page.addNewLine();
                return false;
            }

            Character v = null;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_0:
                    v = '0';
                    break;
                case KeyEvent.KEYCODE_1:
                    v = '1';
                    break;
                case KeyEvent.KEYCODE_2:
                    v = '2';
                    break;
                case KeyEvent.KEYCODE_3:
                    v = '3';
                    break;
                case KeyEvent.KEYCODE_4:
                    v = '4';
                    break;
                case KeyEvent.KEYCODE_5:
                    v = '5';
                    break;
                case KeyEvent.KEYCODE_6:
                    v = '6';
                    break;
                case KeyEvent.KEYCODE_7:
                    v = '7';
                    break;
                case KeyEvent.KEYCODE_8:
                    v = '8';
                    break;
                case KeyEvent.KEYCODE_9:
                    v = '9';
                    break;
                default:
                    break;
            }

            if (v != null) {
                NCharKeyboard2 nchar = new NCharKeyboard2(0);
                nchar.setV(v);
                activity.control.page.addNChar(nchar, true);
            }

        }

        return super.sendKeyEvent(event);
    }


}
