/*
 * A column range of a projection with a flag telling whether its split point crossed ink; getL is
 * end minus start.
 */
package com.android.mz.notepad.note_edit.controller;

class Single {
	public Single(int startIndex, int endIndex, boolean covery) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.cover = covery;
	}
	public int startIndex;
	public int endIndex;
	public boolean cover;	//是否有字型覆盖
	
	public int getL() {
		return endIndex - startIndex;
	}
}
