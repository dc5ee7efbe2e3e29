/*
 * Integer handwriting sample. Float coordinates are rounded to the nearest int, and the
 * MotionEvent constructor also stores pressure times 100, so 0.47 becomes 47.
 */
package com.android.mz.notepad.note_edit.model.touch;

import android.view.MotionEvent;

import java.io.Serializable;

/**
 * 手写笔迹的一个点
 */
public class MyPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	public int x, y;
	// 压力
	public int s;

	public MyPoint() {
	}

	public MyPoint(float x, float y) {
		this.x = Math.round(x);
		this.y = Math.round(y);
	}

	public MyPoint(MotionEvent event) {
		this(event.getX(), event.getY());
		this.s = Math.round(event.getPressure() * 100);
	}

	public int getY() {
		return y;
	}

	public void setX_F(float x) {
		this.x = Math.round(x);
	}

	public void setY_F(float y) {
		this.y = Math.round(y);
	}
}
