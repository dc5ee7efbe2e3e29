package com.android.mznote.protocol;

import com.android.mz.notepad.common.Note;

/**
 * Requests the home note view makes of its owner: open, edit, menu.
 */
public interface IHomeNoteInsideViewRelate 
{
	// open ad
	public void OpenAd();
	// open one note
	public void OpenNote(Note note);
	// quit edit mode
	public void QuitEditMode();
	// enter edit mode
	public void EnterEditMode();
	// set menu mode
	public void SetMenuMode();
}
