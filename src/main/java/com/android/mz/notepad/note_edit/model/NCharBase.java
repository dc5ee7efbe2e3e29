/*
 * Common base for every character a note page holds. It keeps a page rectangle and a color code of
 * 0 or 1, and lays itself out through the ControlPage cursor. rect is transient and JSON-ignored,
 * so it exists only after layout. Layout calls freshLocation for each character in order, and each
 * call reads and advances page.currentX, so characters must be placed in sequence. Subclasses
 * supply clearCache and clone, and copy gives them a copy that has its own rect.
 */
package com.android.mz.notepad.note_edit.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.android.mz.notepad.note_edit.controller.ControlPage;

import org.codehaus.jackson.annotate.JsonIgnore;

import java.io.Serializable;

/**
 * 笔记中的一个字符: 键盘字、毛笔字、图片或旧的手写字
 */
public abstract class NCharBase implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	// 字符在页面中的区域, 由freshLocation计算
	@JsonIgnore
	public transient RectF rect = new RectF();
	// 颜色 0:黑色 1:红色
	public int c;

	public NCharBase() {
	}

	public NCharBase(int c) {
		this.c = c;
	}

	public int getC() {
		return c;
	}

	public void setC(int c) {
		this.c = c;
	}

	/**
	 * Android颜色转为字符颜色: RED为1, 其余为0(黑色)
	 */
	public static int colorToBColor(int color) {
		// Only exactly Color.RED maps to 1; every other color, including other shades of red, maps
		// to 0.
		return color == Color.RED ? 1 : 0;
	}

	protected static int bColorToColor(int bColor) {
		return bColor == 1 ? Color.RED : Color.BLACK;
	}

	/**
	 * 从页面的当前位置排列该字符, 填充rect并移动页面的当前位置
	 */
	public void freshLocation(ControlPage page, int index) {
		place(page, index, 0);
	}

	/**
	 * 在rect中绘制该字符
	 */
	public void draw(ControlPage page, Canvas c) {
	}

	/**
	 * 宽为w的字符放在当前行, 超出右边界时换行; 高度为一行
	 */
	protected void place(ControlPage page, int index, int w) {
		// refreshY may wrap to a new line first. Example: currentX 100 and w 20 give a rect from
		// 100 to 120 and leave currentX at 120.
		page.refreshY(w, index);
		rect = new RectF(page.currentX, page.currentY + page.marginTop, page.currentX + w, page.currentY + page.lineH);
		page.currentX += w;
	}

	/**
	 * 复制, rect独立
	 */
	protected NCharBase copy() {
		try {
			NCharBase n = (NCharBase) super.clone();
			// super.clone would share the rect object, so a new RectF keeps layout of the copy
			// from moving the original.
			n.rect = new RectF(rect);
			return n;
		} catch (CloneNotSupportedException e) {
			// Cannot occur because the class implements Cloneable; it is wrapped so clone declares
			// no checked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 释放缓存图片, 返回null以便清空引用
	 */
	protected static Bitmap recycle(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
		return null;
	}

	public abstract void clearCache();

	public abstract NCharBase clone();
}
