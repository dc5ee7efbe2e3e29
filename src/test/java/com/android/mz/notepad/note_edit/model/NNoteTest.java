/*
 * Robolectric tests of the note model: typed, brush and picture chars are saved by NNote and
 * loaded back through ControlCore.doLoadNChars, and freshLocation lays chars out into lines. setUp
 * fixes a 320 x 480 screen, builds a ControlCore and ControlPage, and gives the core a new NNote
 * whose folder receives the PNG files that the brush and picture chars name. typed builds keyboard
 * chars from a value and given c and s values.
 */
package com.android.mz.notepad.note_edit.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.ControlPage;
import com.android.mznote.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NNoteTest {
	private Resources res;
	private ControlCore core;
	private ControlPage page;

	@Before
	public void setUp() {
		AppHost.insertCard();
		res = RuntimeEnvironment.getApplication().getResources();
		// The static screen fields get the same 320 x 480 that ControlCore is built with, so both
		// sizes agree.
		EditNoteActivity.screenW = 320;
		EditNoteActivity.screenH = 480;
		core = new ControlCore(320, 480, res);
		page = new ControlPage(core);
		core.nnote = NNote.newNNote();
	}

	static void writePng(File file, int w, int h) throws Exception {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLACK);
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static NCharKeyboard2 typed(char v, int c, Short s) {
		NCharKeyboard2 n = new NCharKeyboard2(c);
		n.setV(v);
		n.setS(s);
		return n;
	}

	private NCharPicPack picture() throws Exception {
		// The PNG is named p1.nImg, after the name p1 the char is built with, so the loaded
		// picture's curFile exists.
		writePng(new File(core.nnote.noteFolder(), "p1.nImg"), 100, 120);
		NCharPicPack pic = new NCharPicPack(0, "p1", "/src.jpg", core, true);
		pic.w = 100;
		pic.h = 120;
		return pic;
	}

	@Test
	public void savedCharsLoadBackAsTheSameKindsTextColoursAndFiles() throws Exception {
		NCharMaobi2 maobi = new NCharMaobi2(1);
		maobi.setD("m1");
		maobi.setW(30);
		maobi.setH(page.lineH);
		writePng(new File(core.nnote.noteFolder(), "m1.maobi"), 30, page.lineH);
		List<NCharBase> chars = new ArrayList<NCharBase>();
		chars.add(typed('a', 0, null));
		chars.add(typed('b', 0, (short) 1));
		chars.add(typed('c', 1, (short) 1));
		chars.add(new NCharMaobi2Pack(1, maobi, core));
		chars.add(picture());
		chars.add(typed('d', 0, null));
		// A new NNote starts at note version 1, and nSerialize raises it to 2.
		assertEquals(1, core.nnote.getNoteVersion());
		core.nnote.nSerialize(chars);
		assertEquals(2, core.nnote.getNoteVersion());

		ControlCore loader = new ControlCore(320, 480, res);
		List<NCharBase> loaded = new ArrayList<NCharBase>();
		// A second core and page do the loading, so nothing read back can come from the first
		// core's state.
		NNote read = ControlCore.doLoadNChars(loaded, core.nnote.noteFolder(), loader, new ControlPage(loader), res);

		assertEquals(core.nnote.noteId, read.noteId);
		assertEquals(6, loaded.size());
		String text = "";
		// Indexes 0, 1, 2 and 5 are the typed chars, and 3 and 4 are the brush and the picture, so
		// both order and kinds must survive.
		for (int i : new int[] { 0, 1, 2, 5 }) {
			text += ((NCharKeyboard2) loaded.get(i)).getV();
		}
		assertEquals("abcd", text);
		assertEquals(Short.valueOf((short) 1), ((NCharKeyboard2) loaded.get(1)).getS());
		assertEquals(1, loaded.get(2).c);
		NCharMaobi2Pack brush = (NCharMaobi2Pack) loaded.get(3);
		assertEquals(1, brush.c);
		assertTrue(brush.nameToFile().exists());
		NCharPicPack pic = (NCharPicPack) loaded.get(4);
		assertEquals("p1", pic.nCharPic.getD());
		assertTrue(pic.curFile.exists());
		assertTrue(NNote.checkNoteVersion(core.nnote.noteFolder()));
	}

	@Test
	public void textWrapsAtTheRightEdgeBreaksOnNewLineAndPicturesTakeWholeLines() throws Exception {
		List<NCharBase> chars = page.nchars;
		for (int i = 0; i < 40; i++) {
			chars.add(typed('w', 0, null));
		}
		chars.add(typed('\n', 0, null));
		chars.add(typed('x', 0, null));
		chars.add(picture());
		chars.add(typed('\n', 0, null));
		chars.add(typed('y', 0, null));
		// Layout starts at the left border and y 0; each freshLocation call moves page.currentX
		// and currentY on, so the chars must be placed in order.
		page.currentX = page.borderX;
		page.currentY = 0;
		for (int i = 0; i < chars.size(); i++) {
			chars.get(i).freshLocation(page, i);
		}
		int wrapped = 0;
		// Forty w chars do not fit on one line of the 320-wide page, so at least one wraps, and
		// each char that begins a new line starts at borderX.
		for (int i = 1; i < 40; i++) {
			assertTrue(chars.get(i).rect.right <= page.maxRight);
			if (chars.get(i).rect.top > chars.get(i - 1).rect.top) {
				wrapped = i;
				assertEquals(page.borderX, chars.get(i).rect.left, 0);
			}
		}
		assertTrue(wrapped > 0);
		NCharBase x = chars.get(41);
		// The newline at index 40 ends the line holding char 39, so x at index 41 sits one lineH
		// lower, at the border.
		assertEquals(chars.get(39).rect.top + page.lineH, x.rect.top, 0);
		assertEquals(page.borderX, x.rect.left, 0);
		NCharBase pic = chars.get(42);
		// The picture takes a line of its own below x, and y at index 44, after the next newline,
		// starts marginTop below the picture's bottom.
		assertEquals(x.rect.top + page.lineH, pic.rect.top, 0);
		assertEquals(page.borderX, pic.rect.left, 0);
		NCharBase y = chars.get(44);
		assertEquals(pic.rect.bottom + page.marginTop, y.rect.top, 0);
		assertEquals(page.borderX, y.rect.left, 0);
	}
}
