package com.android.mznote.protocol;

import java.util.ArrayList;

/**
 * Receives worker results from HomeNoteUiHandler. Calls arrive on that handler's thread, in the
 * order the messages were posted.
 */
public interface INotesScroll 
{
	// can not get page 
	public void LoadBlankNote();
	// load all notes without img
	public void LoadAllNotesWithoutImg();
	// load img by page and num
	public void LoadNotesImg(int page, int pageNum);
	// free buff out side
	public void FreeNotesImg(ArrayList<Integer> pageNumList);
	// cancel end
	public void CancelEnd();
	// check slide while touch up
	public void CheckSlide();
	// enter edit mode
	public void EnterEditMode();
	// load one note
	public void LoadOneNoteWithoutImg(int page);
}
