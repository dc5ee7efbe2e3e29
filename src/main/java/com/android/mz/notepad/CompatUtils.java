/*
 * Strips the pointer index bits from a touch action, leaving the bare action code.
 */
package com.android.mz.notepad;

import android.view.MotionEvent;

class CompatUtils{
	public static int getActionMasked(MotionEvent event){
		
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		return action;
	}
}
