/*
 * Right selection handle: moves the cursor from the touch point and undoes the move if it falls
 * before criticalIndex or equals its own index; an accepted index is capped at the last character.
 * Drawn below the rectangle's right edge.
 */
package com.android.mz.notepad.note_edit.controller;

import android.graphics.Canvas;
import android.graphics.RectF;

class RightNail extends Nail{

	public RightNail(int imgId, ControlPitch pitch) {
		super(imgId, pitch);
	}
	public boolean move(float x, float y, int criticalIndex) {
		int index = super.move(x, y, false);
		if (core.cursor.index<criticalIndex || this.index==core.cursor.index) {
			//越界
			core.cursor.index = index;
			return false;
		}
		this.index = core.cursor.index;
		if (this.index > core.page.nchars.size()-1) {
			this.index = core.page.nchars.size()-1;
		}
		return true;
	}

	@Override
	void draw(Canvas canvas, RectF rect) {
		r.left = rect.right;
		r.top = rect.bottom;
		r.right = r.left + Nail.WIDTH;
		r.bottom = r.top + Nail.WIDTH*2;
		canvas.drawBitmap(img, null, r, ControlPage.paint);
	}
}
