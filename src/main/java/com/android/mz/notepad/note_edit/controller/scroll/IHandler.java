/*
 * Single callback that each arrow button implements, so a held press can repeat.
 */
package com.android.mz.notepad.note_edit.controller.scroll;

public interface IHandler {
    public void handle();
}
