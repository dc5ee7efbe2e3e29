/*
 * Page-side wrapper for an old handwritten character. It scales the strokes so the longer side of
 * the bounding box fits the page character height. Layout takes the scaled width plus the
 * character spacing, and draw renders each stroke as line segments in the character's color,
 * placed vertically by po.
 */
package com.android.mz.notepad.note_edit.model.touch;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.mz.notepad.note_edit.controller.ControlPage;
import com.android.mz.notepad.note_edit.model.NCharBase;
import com.android.mz.notepad.note_edit.model.NCharTouch;

/**
 * 页面上的矢量手写字, 包装NCharTouch
 */
public class NCharTouchPack extends NCharBase {

	private static final long serialVersionUID = 1L;

	public NCharTouch nchar;
	// 垂直位置 1:上 2:中 3:下
	public int po;

	public NCharTouchPack(int c) {
		super(c);
	}

	public NCharTouch getNchar() {
		return nchar;
	}

	public void setNchar(NCharTouch nchar) {
		this.nchar = nchar;
	}

	// 笔迹缩放比例: 大于字高的缩小到字高
	private float scale(ControlPage page) {
		// The longer side decides the scale. Example: an 80x40 glyph with charH 40 gives 0.5, and
		// a glyph already 40 or smaller is drawn at 1.
		int size = Math.max(nchar.getMaxP().x - nchar.getMinP().x, nchar.getMaxP().y - nchar.getMinP().y);
		return size > page.charH ? (float) page.charH / size : 1f;
	}

	@Override
	public void freshLocation(ControlPage page, int index) {
		// With no bounding box the character takes zero width, and draw skips it as well.
		if (nchar.getMinP() == null) {
			place(page, index, 0);
			return;
		}
		float w = (nchar.getMaxP().x - nchar.getMinP().x) * scale(page);
		place(page, index, (int) w + page.charSpace);
	}

	@Override
	public void draw(ControlPage page, Canvas canvas) {
		if (nchar.getMinP() == null || nchar.x == null) {
			return;
		}
		float scale = scale(page);
		float h = (nchar.getMaxP().y - nchar.getMinP().y) * scale;
		// 按po放在行的上、中或下部
		float top = po == 1 ? rect.top : po == 2 ? rect.centerY() - h / 2 : rect.bottom - h;
		// The page paint is copied so setting the color here does not change the shared
		// ControlPage.paint.
		Paint paint = new Paint(ControlPage.paint);
		paint.setColor(bColorToColor(c));
		// y must have the same stroke and point layout as x, because both are indexed by the same
		// i and j.
		for (int i = 0; i < nchar.x.length; i++) {
			// Starting at j = 1 joins each point to the one before it, so a stroke with one point
			// draws nothing. Any po other than 1 or 2, including 0, aligns to the bottom.
			for (int j = 1; j < nchar.x[i].length; j++) {
				canvas.drawLine(rect.left + (nchar.x[i][j - 1] - nchar.getMinP().x) * scale,
						top + (nchar.y[i][j - 1] - nchar.getMinP().y) * scale,
						rect.left + (nchar.x[i][j] - nchar.getMinP().x) * scale,
						top + (nchar.y[i][j] - nchar.getMinP().y) * scale, paint);
			}
		}
	}

	@Override
	public void clearCache() {
	}

	@Override
	public NCharBase clone() {
		return copy();
	}
}
