/*
 * Contract for handlers that take a MotionEvent and return a boolean, with a shared movement
 * threshold of 8.
 */
package com.android.mz.notepad.note_edit.controller;

import android.view.MotionEvent;

public interface ITouchEvent {

	public static final int JUDGE_MOVE_CRITICAL = 8;
	
	public boolean touchEvent(MotionEvent event);

}
