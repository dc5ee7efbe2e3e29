/*
 * Saved form of a brush character: the base name of its image file in the note folder and the
 * stored pixel width and height. The page wrapper uses the width and height only as an aspect
 * ratio.
 */
package com.android.mz.notepad.note_edit.model;

/**
 * 保存用: 毛笔字, 图片为笔记目录下的 d.maobi (PNG)
 */
public class NCharMaobi2 extends NCharBase {

	private static final long serialVersionUID = 1L;

	public String d;
	private int w, h;

	public NCharMaobi2() {
	}

	public NCharMaobi2(int c) {
		super(c);
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	@Override
	public void clearCache() {
	}

	@Override
	public NCharBase clone() {
		return copy();
	}
}
