/*
 * Base of the selection handles, holding the image, draw rect and character index of each. move
 * looks up the index at the touch point lifted by one line height, writes it into the shared
 * cursor when one is found, and returns the prior cursor index so subclasses can undo a rejected
 * move. The image is scaled to WIDTH by twice WIDTH.
 */
package com.android.mz.notepad.note_edit.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.android.mz.notepad.common.utils.GraphUtil;

abstract class Nail {
	public boolean sel = false;
	public Bitmap img;
	public static int WIDTH;
	public final RectF r = new RectF();
    protected ControlPitch pitch;
    public int index = ControlPitch.pitchIndexInit;
    protected ControlCore core;
    public Nail(int imgId, final ControlPitch pitch) {
          this.pitch = pitch;
          this.core = pitch.core;
          img = GraphUtil.bitmapZoom(core.context.getResources(), imgId, Nail.WIDTH, Nail.WIDTH*2); 
    }

    abstract void draw(Canvas canvas, RectF rect);
    public int move(float x, float y, boolean offsetLeft) {
		final int index = this.core.cursor.index;
		Integer newIndex = this.core.cursor.getCurrentIndex(x, y-this.core.page.lineH);
		if (newIndex!=null) {
			this.core.cursor.index = newIndex;
		} 
		return index;
	}
}
