/*
 * One stroke held as an ordered, growable list of points. addPoint appends, and getPs returns the
 * live list, not a copy.
 */
package com.android.mz.notepad.note_edit.model.touch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一笔: 按顺序的点
 */
public class LineSegment implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<MyPoint> ps = new ArrayList<MyPoint>();

	public void addPoint(MyPoint p) {
		ps.add(p);
	}

	public List<MyPoint> getPs() {
		return ps;
	}
}
