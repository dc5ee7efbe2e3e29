/*
 * Wraps one saved character in one of five fields, so the JSON form shows which kind it is.
 * realNChar returns the first non-null field in the order s, m, p, t, then k, and returns null
 * when all five are empty.
 */
package com.android.mz.notepad.note_edit.model;

import java.io.Serializable;

/**
 * CORE.note中的一项: 只包装一种保存用的字符
 */
public class NCharContext implements Serializable {

	private static final long serialVersionUID = 1L;

	public NCharString s;
	public NCharMaobi2 m;
	public NCharPic p;
	public NCharTouch t;
	public NCharKeyboard k;

	public NCharContext() {
	}

	public NCharContext(NCharString s) {
		this.s = s;
	}

	public NCharContext(NCharMaobi2 m) {
		this.m = m;
	}

	public NCharContext(NCharPic p) {
		this.p = p;
	}

	public NCharContext(NCharTouch t) {
		this.t = t;
	}

	/**
	 * 被包装的字符
	 */
	public NCharBase realNChar() {
		if (s != null) {
			return s;
		} else if (m != null) {
			return m;
		} else if (p != null) {
			return p;
		} else if (t != null) {
			return t;
		}
		return k;
	}
}
