/*
 * Keyboard character kept in an older saved format: a character plus three nullable flags. It has
 * no layout or drawing of its own, so the base class gives it zero width and draws nothing.
 */
package com.android.mz.notepad.note_edit.model;

/**
 * 旧版本保存的键盘字符, 只在读取时转为NCharKeyboard2
 */
public class NCharKeyboard extends NCharBase {

	private static final long serialVersionUID = 1L;

	private Character nc;
	private Boolean b, i, u;

	public Character getNc() {
		return nc;
	}

	public void setNc(Character nc) {
		this.nc = nc;
	}

	public Boolean getB() {
		return b;
	}

	public void setB(Boolean b) {
		this.b = b;
	}

	public Boolean getI() {
		return i;
	}

	public void setI(Boolean i) {
		this.i = i;
	}

	public Boolean getU() {
		return u;
	}

	public void setU(Boolean u) {
		this.u = u;
	}

	@Override
	public void clearCache() {
	}

	@Override
	public NCharBase clone() {
		return copy();
	}
}
