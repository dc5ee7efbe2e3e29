/*
 * Callback by which a note list hands back the note the user picked.
 */
package com.android.mznote.widget;

import com.android.mz.notepad.common.Note;

public interface IWidgetNot {
	public void OnClick(Note note);
}
