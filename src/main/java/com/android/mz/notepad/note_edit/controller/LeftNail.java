/*
 * Left selection handle: moves the cursor from the touch point shifted right by one handle width,
 * and undoes the move when it passes criticalIndex or lands on its own index. Drawn below the
 * rectangle's left edge.
 */
package com.android.mz.notepad.note_edit.controller;

import android.graphics.Canvas;
import android.graphics.RectF;

class LeftNail extends Nail{

	public LeftNail(int imgId,final ControlPitch pitch) {
		super(imgId, pitch);
	}
	public boolean move(float x, float y, int criticalIndex) {
		int index = super.move(x+Nail.WIDTH, y, true);
		if (core.cursor.index>criticalIndex || this.index==core.cursor.index) {
			//越界
			core.cursor.index = index;
			return false;
		} 
		this.index = core.cursor.index;
		if (this.index < 0) {
			this.index = 0;
		}
		return true;
	}

	@Override
	void draw(Canvas canvas, RectF rect) {
		r.left = rect.left-WIDTH;
		r.top = rect.bottom;
		r.right = rect.left;
		r.bottom = rect.bottom+WIDTH*2;
		canvas.drawBitmap(img, null, r, ControlPage.paint);
	}
}
