/*
 * Page-side wrapper for a saved picture. It resolves the picture file from the owning note's
 * folder, lays the picture out over whole lines, and draws it at display size w by h from a lazily
 * decoded bitmap. Layout resets the line, spans as many lines as the height needs, and leaves the
 * cursor on the last of them. A picture that cannot be decoded is skipped at draw time.
 */
package com.android.mz.notepad.note_edit.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.ControlPage;

import java.io.File;
import java.io.IOException;

/**
 * 页面上的图片, 包装保存用的NCharPic; 独占若干整行
 */
public class NCharPicPack extends NCharBase {

	private static final long serialVersionUID = 1L;

	public NCharPic nCharPic;
	public transient Bitmap bitmap;
	public File curFile;
	// 显示大小
	public int w, h;
	public ControlCore core;

	public NCharPicPack(NCharPic pic, ControlCore core, boolean b) {
		super(pic.c);
		this.nCharPic = pic;
		this.core = core;
		flushCurFile();
	}

	public NCharPicPack(int c, String d, String srcP, ControlCore core, boolean b) {
		this(newPic(c, d, srcP), core, b);
	}

	private static NCharPic newPic(int c, String d, String srcP) {
		NCharPic pic = new NCharPic(c);
		pic.setD(d);
		pic.setSrcP(srcP);
		return pic;
	}

	/**
	 * 按所属笔记重新计算图片文件; 没有core时保持原文件
	 */
	public File flushCurFile() {
		// With a core, the file follows whichever note core holds when this is called. Without
		// one, the existing curFile is kept, which may be null.
		if (core != null) {
			curFile = new File(NNote.noteFolder(core.nnote.noteId), nCharPic.getD() + ".nImg");
		}
		return curFile;
	}

	public void createCache(Resources res) throws IOException {
		bitmap = BitmapFactory.decodeFile(curFile.getPath());
		// It throws instead of leaving bitmap null quietly, so draw can treat an unreadable file
		// as a single case.
		if (bitmap == null) {
			throw new IOException("can not decode " + curFile);
		}
	}

	@Override
	public void freshLocation(ControlPage page, int index) {
		page.resetLine(index);
		// Ceiling division. Example: h 70 and lineH 30 give (70+29)/30 = 3 lines; an h of 0 still
		// takes 1 line.
		int lines = Math.max(1, (h + page.lineH - 1) / page.lineH);
		rect = new RectF(page.currentX, page.currentY + page.marginTop, page.currentX + w, page.currentY + lines * page.lineH);
		// 停在图片的最后一行, 其后的换行符开始新的一行
		page.currentY += (lines - 1) * page.lineH;
		// The cursor moves right by the picture width on the last line the picture covers.
		page.currentX += w;
	}

	@Override
	public void draw(ControlPage page, Canvas canvas) {
		try {
			if (bitmap == null) {
				// Decoding happens only while bitmap is null, so a broken file is retried and
				// skipped again on every draw.
				createCache(null);
			}
			canvas.drawBitmap(bitmap, null, new RectF(rect.left, rect.top, rect.left + w, rect.top + h), ControlPage.paint);
		} catch (IOException e) {
			// 图片损坏时不绘制
		}
	}

	@Override
	public void clearCache() {
		bitmap = recycle(bitmap);
	}

	@Override
	public NCharBase clone() {
		NCharPicPack pack = (NCharPicPack) copy();
		pack.bitmap = null;
		// The clone starts without a bitmap so the two copies never recycle the same cache.
		// nCharPic and curFile stay shared references.
		return pack;
	}
}
