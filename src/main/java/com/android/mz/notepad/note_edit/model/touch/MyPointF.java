/*
 * Unrounded touch sample copied from a MotionEvent, with its event time in uptime milliseconds.
 */
package com.android.mz.notepad.note_edit.model.touch;

import android.view.MotionEvent;

/**
 * 毛笔书写时的触点, 带时间用于计算速度
 */
public class MyPointF {

	public float x, y;
	// 事件时间(毫秒)
	public long t;

	public MyPointF(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		t = event.getEventTime();
	}
}
