/*
 * Progress indicator contract used by ProgressManager: set a 0–100 value, show it and close it.
 */
package com.android.mz.notepad.widget;

public interface IProgress {
	public void changeValue(int val);
	
	public void show();

	public void close();
}
