/*
 * Saved form of an inserted picture: the base name of its image file in the note folder and a
 * source path. Both are carried unchanged between the page and the saved file.
 */
package com.android.mz.notepad.note_edit.model;

/**
 * 保存用: 图片, 文件为笔记目录下的 d.nImg (PNG)
 */
public class NCharPic extends NCharBase {

	private static final long serialVersionUID = 1L;

	private String d;
	// 原图路径
	private String srcP;

	public NCharPic() {
	}

	public NCharPic(int c) {
		super(c);
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public String getSrcP() {
		return srcP;
	}

	public void setSrcP(String srcP) {
		this.srcP = srcP;
	}

	@Override
	public void clearCache() {
	}

	@Override
	public NCharBase clone() {
		return copy();
	}
}
