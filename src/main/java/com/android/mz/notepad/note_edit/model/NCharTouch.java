/*
 * Saved handwritten character in an older format: stroke point lists, per-stroke coordinate arrays
 * x and y, and the bounding corners minP and maxP. NCharTouchPack reads the arrays and corners to
 * scale and draw it.
 */
package com.android.mz.notepad.note_edit.model;

import com.android.mz.notepad.note_edit.model.touch.LineSegment;
import com.android.mz.notepad.note_edit.model.touch.MyPoint;

import java.util.List;

/**
 * 旧的矢量手写字: 每一笔的x, y, s坐标及外框
 */
public class NCharTouch extends NCharBase {

	private static final long serialVersionUID = 1L;

	public List<LineSegment> ls;
	public int[][] x, y, s;
	private MyPoint minP, maxP;

	public List<LineSegment> getLs() {
		return ls;
	}

	public void setLs(List<LineSegment> ls) {
		this.ls = ls;
	}

	public MyPoint getMinP() {
		return minP;
	}

	public void setMinP(MyPoint minP) {
		this.minP = minP;
	}

	public MyPoint getMaxP() {
		return maxP;
	}

	public void setMaxP(MyPoint maxP) {
		this.maxP = maxP;
	}

	@Override
	public void clearCache() {
	}

	@Override
	public NCharBase clone() {
		return copy();
	}
}
