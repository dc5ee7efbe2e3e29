package com.android.mz.notepad.note_edit.controller;

public enum PitchStatus{
	activated,	//已经抬起
	pitchOn,	//激活触屏特效
	none		//无触屏移动，无抬起
}
