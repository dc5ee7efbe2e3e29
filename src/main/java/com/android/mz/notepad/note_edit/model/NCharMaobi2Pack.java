/*
 * Page-side wrapper for a saved brush character. Layout scales the image to the page character
 * height and keeps the saved width-to-height ratio. The PNG in the note folder is decoded lazily
 * into a transient bitmap that clearCache releases. changeColor rewrites the file and drops the
 * cache, so the next draw reloads the recolored image.
 */
package com.android.mz.notepad.note_edit.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.ControlPage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 页面上的毛笔字, 包装保存用的NCharMaobi2
 */
public class NCharMaobi2Pack extends NCharBase {

	private static final long serialVersionUID = 1L;

	private NCharMaobi2 maobi2;
	public ControlCore core;
	private transient Bitmap bitmap;

	public NCharMaobi2Pack(int c, NCharMaobi2 maobi2, ControlCore core) {
		super(c);
		this.maobi2 = maobi2;
		this.core = core;
	}

	public NCharMaobi2 getMaobi2() {
		return maobi2;
	}

	/**
	 * 笔迹图片文件: 笔记目录下的 d.maobi
	 */
	public File nameToFile() {
		// The path depends on the note that core holds at call time, so core and its nnote must be
		// set.
		return new File(NNote.noteFolder(core.nnote.noteId), maobi2.getD() + ".maobi");
	}

	/**
	 * 重新着色笔迹图片并写回文件
	 */
	public void changeColor(int bColor) throws Exception {
		File file = nameToFile();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bitmap must be mutable so GraphUtil can recolor its pixels in place before it is
		// written back.
		options.inMutable = true;
		Bitmap bm = BitmapFactory.decodeFile(file.getPath(), options);
		new GraphUtil().changeColor(bm, bColor);
		FileOutputStream fos = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		bm.recycle();
		// The saved color and the cache change only after the file has been rewritten; an
		// exception before this point leaves both as they were.
		maobi2.c = bColor;
		clearCache();
	}

	private float drawW(ControlPage page) {
		// Example: a saved size of 60x120 with charH 40 gives a width of 20. A height of 0 falls
		// back to a square of charH.
		return maobi2.getH() > 0 ? (float) maobi2.getW() * page.charH / maobi2.getH() : page.charH;
	}

	@Override
	public void freshLocation(ControlPage page, int index) {
		place(page, index, (int) drawW(page) + page.charSpace);
	}

	@Override
	public void draw(ControlPage page, Canvas canvas) {
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(nameToFile().getPath());
		}
		if (bitmap != null) {
			// Drawn width is derived from the laid-out rect height rather than charH, so the image
			// fills the line box and keeps its ratio.
			float w = rect.height() * (maobi2.getH() > 0 ? (float) maobi2.getW() / maobi2.getH() : 1);
			canvas.drawBitmap(bitmap, null, new RectF(rect.left, rect.top, rect.left + w, rect.bottom), ControlPage.paint);
		}
	}

	@Override
	public void clearCache() {
		bitmap = recycle(bitmap);
	}

	@Override
	public NCharBase clone() {
		NCharMaobi2Pack pack = (NCharMaobi2Pack) copy();
		// The saved character is cloned too, so the clone's saved color can change without
		// touching the original. Clearing the bitmap stops the two from sharing one image and
		// recycling it.
		pack.maobi2 = (NCharMaobi2) maobi2.clone();
		pack.bitmap = null;
		return pack;
	}
}
