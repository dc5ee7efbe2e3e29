package com.android.mznote.protocol;

/**
 * Lets a check box's checked state be pushed to the activity's setting.
 */
public interface IActivity
{
	// setting state for check box
	public void SetSettingState(boolean IsChecked);
}
