/*
 * A single typed character that is measured and drawn with a Paint copied from the page's text
 * paint. Width comes from measuring the glyph with the same styled paint used for drawing, so
 * layout and rendering agree. A newline starts a new line and takes no width. A carriage return or
 * a null value takes zero width, and nothing is drawn for it.
 */
package com.android.mz.notepad.note_edit.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.android.mz.notepad.note_edit.Constant;
import com.android.mz.notepad.note_edit.controller.ControlPage;

/**
 * 页面上的键盘字符(不直接保存, 保存时合并为NCharString)
 */
public class NCharKeyboard2 extends NCharBase {

	private static final long serialVersionUID = 1L;

	private Character v;
	// 样式 Constant.CharStyle
	private Short s;
	// 输入法正在组合的临时字符
	public boolean isTemp;

	public NCharKeyboard2(int c) {
		super(c);
	}

	public Character getV() {
		return v;
	}

	public void setV(Character v) {
		this.v = v;
	}

	public Short getS() {
		return s;
	}

	public void setS(Short s) {
		this.s = s;
	}

	private boolean hasStyle(short style) {
		// Styles are bit flags tested by mask, so a null style means no style at all.
		return s != null && (s & style) != 0;
	}

	private Paint textPaint(ControlPage page) {
		Paint paint = new Paint(page.textPaint);
		paint.setColor(bColorToColor(c));
		paint.setFakeBoldText(hasStyle(Constant.CharStyle.BOLD));
		// A negative skew slants the glyph to the right. Temporary IME characters are underlined
		// whatever their style.
		paint.setTextSkewX(hasStyle(Constant.CharStyle.ITALIC) ? -0.25f : 0);
		paint.setUnderlineText(isTemp || hasStyle(Constant.CharStyle.UNDERLINE));
		return paint;
	}

	@Override
	public void freshLocation(ControlPage page, int index) {
		if (v != null && v == '\n') {
			// 换行符放在新行的开头
			page.newLine(index);
			// The zero-width rect sits at the start of the new line, which keeps the caret
			// position there.
			rect = new RectF(page.currentX, page.currentY + page.marginTop, page.currentX, page.currentY + page.lineH);
		} else if (v == null || v == '\r') {
			place(page, index, 0);
		} else {
			// Rounded up, so a fractional glyph width never becomes a box narrower than the glyph;
			// 12.2 becomes 13.
			place(page, index, (int) Math.ceil(textPaint(page).measureText(String.valueOf(v))));
		}
	}

	@Override
	public void draw(ControlPage page, Canvas canvas) {
		if (v == null || v == '\n' || v == '\r') {
			return;
		}
		Paint paint = textPaint(page);
		// The baseline sits one descent above the rect bottom, so descenders stay inside the line.
		canvas.drawText(String.valueOf(v), rect.left, rect.bottom - paint.descent(), paint);
	}

	@Override
	public void clearCache() {
	}

	@Override
	public NCharBase clone() {
		return copy();
	}
}
