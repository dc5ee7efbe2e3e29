/*
 * Robolectric tests of how a Note takes its date from the LAST_MODIFIED file in its folder, using
 * the folder's own modification time when that file does not parse as a number, and of PointUtil's
 * distance from a point to a rectangle.
 */
package com.android.mz.notepad.common;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.android.mz.notepad.common.utils.PointUtil;
import com.android.mz.notepad.note_edit.model.touch.MyPoint;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text with the platform's default charset.
	 */
	private static void write(File f, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes());
		out.close();
	}

	@Test
	public void dateComesFromLastModifiedToTheMillisecond() throws Exception {
		File folder = tmp.newFolder("0f8fad5b-d9cb-469f-a165-70867728950e_1");
		write(new File(folder, "LAST_MODIFIED"), "1700000000123");
		assertEquals(1700000000123L, new Note(folder).toDate().getTime());
	}

	@Test
	public void unreadableLastModifiedFallsBackToTheFolderTime() throws Exception {
		File folder = tmp.newFolder("a");
		write(new File(folder, "LAST_MODIFIED"), "not a number");
		folder.setLastModified(1600000000000L);
		assertEquals(1600000000000L, new Note(folder).toDate().getTime());
	}

	@Test
	public void distanceToARectIsMeasuredFromTheSideItFaces() {
		RectF rect = new RectF(0, 0, 10, 20);
		// (5,-5) lies above the rectangle spanning 0..10 by 0..20, 5 from its top edge, and
		// (15,10) lies to its right, 5 from the edge at x 10.
		assertEquals(5, PointUtil.distanceBetweenRectFAndPoint(rect, new MyPoint(5, -5)), 0.001);
		assertEquals(5, PointUtil.distanceBetweenRectFAndPoint(rect, new MyPoint(15, 10)), 0.001);
	}
}
