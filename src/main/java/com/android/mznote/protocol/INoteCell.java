package com.android.mznote.protocol;

import com.android.mznote.view.HomeNoteCell;

/**
 * Callbacks a HomeNoteCell raises for taps on its image or its cancel control.
 */
public interface INoteCell 
{
	// click call back
	public void ClickImg(HomeNoteCell cell);
	// cancel call back
	public void ClickCancel(HomeNoteCell cell);
}
