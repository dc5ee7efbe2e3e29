/*
 * Saved run of keyboard characters that share one color and one style. toNCharKB2 expands the run
 * back into one NCharKeyboard2 per char, each copying the run's color and style. A null string
 * gives an empty list.
 */
package com.android.mz.notepad.note_edit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存用: 颜色和样式相同的一串键盘字符
 */
public class NCharString extends NCharBase {

	private static final long serialVersionUID = 1L;

	private String v;
	private Short s;

	public NCharString() {
	}

	public NCharString(int c) {
		super(c);
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public Short getS() {
		return s;
	}

	public void setS(Short s) {
		this.s = s;
	}

	/**
	 * 拆为页面上的键盘字符
	 */
	public List<NCharBase> toNCharKB2() {
		List<NCharBase> list = new ArrayList<NCharBase>();
		if (v != null) {
			for (int i = 0; i < v.length(); i++) {
				// Example: "ab" with c 1 gives two red page characters, 'a' then 'b', in that
				// order.
				NCharKeyboard2 kb2 = new NCharKeyboard2(c);
				kb2.setV(v.charAt(i));
				kb2.setS(s);
				list.add(kb2);
			}
		}
		return list;
	}

	@Override
	public void clearCache() {
	}

	@Override
	public NCharBase clone() {
		return copy();
	}
}
