/*
 * Lists note folders on the SD card and renders the preview images kept in each folder. getNotes
 * installs the default note, scans the note directory, renames folders with the older name form,
 * keeps those holding CORE.note and sorts them newest first. drawNoteToFile renders text into
 * TAG.png and, reusing one ControlPage, into WIDGET.png, WIDGET2.png and BTAG.png; each step
 * overwrites the page's layout fields, so call order decides each layout. drawNote builds a ruled
 * thumbnail from TAG.png, regenerating that file when it cannot be decoded.
 */
package com.android.mz.notepad.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.FileUtil;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.common.utils.TimeUtil;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.ControlPage;
import com.android.mz.notepad.note_edit.model.NCharBase;
import com.android.mznote.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NNoteHelper {

	public static final int LINE_H = 74;
	public static final int BORDER_X = 23;
	public static final int SCREEN_W = 480;
	private static NNoteHelper helper;

	public static synchronized NNoteHelper getInstance() {
		if (helper == null) {
			helper = new NNoteHelper();
		}
		return helper;
	}

	/**
	 * Returns an empty list without an SD card or when the directory cannot be listed; any
	 * exception is logged and rethrown as IOException. With hasDefaultNote false, folders holding
	 * defaultNote.properties are left out.
	 */
	public List<Note> getNotes(Context context, boolean hasDefaultNote)
			throws IOException {
		List<Note> notes;

		try {
			new DefaultNote().askCopyDefaultNote(context);
			if (!SDUtil.sdCardExist()) {
				notes = new ArrayList<Note>(0);
			} else {
				File folder = SDUtil.getNotePath();

				File[] noteFs = folder.listFiles();
				if (noteFs == null) {
					notes = new ArrayList<Note>(0);
				} else {
					notes = new ArrayList<Note>(noteFs.length);
					File noteNewFile;
					String reg;
					String regOld;
					for (File noteF : noteFs) {
						if (!noteF.isDirectory()) {
							continue;
						}
						// matches needs the whole name to fit: five dash-separated groups of 8, 4,
						// 4, 4 and 12 lowercase letters or digits, then "_" and at least one
						// digit; regOld is the same shape without the suffix.
						reg = "^[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}_[0-9]{1,}";
						if (!noteF.getName().matches(reg)) {

							regOld = "^[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}";
							if (noteF.getName().matches(regOld)) {
								// An older-form folder is renamed by appending "_0"; when the
								// rename fails it is skipped rather than listed under its old
								// name.
								noteNewFile = new File(noteF.getParent(),
										noteF.getName() + "_" + 0);
								boolean result = noteF.renameTo(noteNewFile);
								if (result) {
									noteF = noteNewFile;
								} else {
									continue;
								}
							} else {
								continue;
							}
						}
						Note oneNote = new Note(noteF);
						// Runs before checkIntegrity so a folder whose note file still has another
						// ".note" name is renamed to CORE.note and then passes the check.
						compatible(noteF);
						if (oneNote.checkIntegrity()) {

							if (!hasDefaultNote) {
								File defaultNoteFile = new File(
										oneNote.noteFolder,
										"defaultNote.properties");
								if (!defaultNoteFile.exists()) {
									notes.add(oneNote);
								}
							} else {
								notes.add(oneNote);
							}
						}
					}
					// Returning 1 when lhs is older puts it after rhs, e.g. lt 100 and rt 200
					// gives 1, so the list runs newest first.
					Collections.sort(notes, new Comparator<Note>() {
						public int compare(Note lhs, Note rhs) {
							long lt = lhs.toDate().getTime();
							long rt = rhs.toDate().getTime();
							return lt < rt ? 1 : (lt > rt ? -1 : 0);
						}
					});
				}
			}
		} catch (Exception e) {
			SDUtil.writeLog(e);
			throw new IOException(e);
		}

		return notes;
	}

	// 兼容以前文件夹中是note文件,打开时,指定到note
	public void compatible(File folder) {
		// Renames the first listed file whose name contains ".note" anywhere to CORE.note; with
		// several candidates the winner depends on listFiles order, which is not specified.
		File noteFile = new File(folder, "CORE.note");
		if (!noteFile.exists()) {
			File[] files = folder.listFiles();
			for (int i = 0; i < files.length; i++) {
				int index = files[i].getName().indexOf(".note");
				if (index != -1) {
					File f = files[i];
					File newNoteFile = new File(folder, "CORE.note");
					f.renameTo(newNoteFile);
					break;
				}
			}
		}
	}

	/**
	 * Returns TAG.png, or null after logging when any step throws; the widget and big-tag images
	 * are written as side effects.
	 */
	public File drawNoteToFile(List<NCharBase> nchars, Resources resource,
			int tarW, int tarH, File noteFolder) {
		try {

			int tagW = (int) ControlCore.dip2px(128, resource);
			int tagH = (int) ControlCore.dip2px(88, resource);

			int screenW = resource.getDisplayMetrics().widthPixels;
			int screenH = resource.getDisplayMetrics().heightPixels;

			ControlCore cc = new ControlCore(screenW, screenH, resource);
			File file = new File(noteFolder, "TAG.png");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			ControlPage page = doDrawTag(nchars, tagW, tagH, screenW, cc, file);

			// The same page passes through these calls in this order: each overwrites fields such
			// as maxRight and borderX, and drawBigtag, last, restores only textPaint, so
			// reordering changes what each image is drawn with.
			drawNoteWidget(page, noteFolder, resource);

			drawNoteWidget2(page, noteFolder, resource);

			drawBigtag(page, noteFolder, resource);

			return file;
		} catch (Exception e) {

			SDUtil.writeLog(e);

			return null;
		}
	}

	/**
	 * Renders four lines at full screen width, then scales to tarW by tarH; with page.lineH of 74
	 * the source is 296 pixels high. The page is returned so later images reuse its characters.
	 */
	private ControlPage doDrawTag(List<NCharBase> nchars, int tarW, int tarH,
			int screenW, ControlCore cc, File tarF)
			throws FileNotFoundException, IOException {
		FileOutputStream fos = new FileOutputStream(tarF);

		ControlPage page = new ControlPage(cc);

		Bitmap srcBM = Bitmap.createBitmap(screenW, page.lineH * 4,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(srcBM);

		page.nchars = nchars;
		cc.width = srcBM.getWidth();
		page.drawNoteTag(canvas, srcBM.getHeight());

		Bitmap tempBm = GraphUtil.bitmapZoom(srcBM, tarW, tarH);

		canvas.setBitmap(tempBm);

		canvas.drawBitmap(tempBm, 0, 0, new Paint());
		canvas.drawBitmap(tempBm, 0, 0, new Paint());

		tempBm.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.flush();
		fos.close();
		tempBm.recycle();
		return page;
	}

	private void drawBigtag(ControlPage page, File noteFolder,
			Resources resource) {
		// The page's paint is saved and restored on both success and failure, so later drawing
		// with this page keeps its original paint.
		Paint textPaint = page.textPaint;
		try {

			Paint bigTagPaint = new Paint();

			int bigTagTextSize = 35;

			bigTagPaint.setStyle(Paint.Style.FILL);
			bigTagPaint.setTextSize(bigTagTextSize);
			bigTagPaint.setAntiAlias(true);
			bigTagPaint.setStrokeWidth(0.0f);

			page.textPaint = bigTagPaint;
			page.borderX = 11;
			page.maxRight = 457;
			// Halving gives (int)(0.5 * 457) = 228, inside the 240-pixel-wide bitmap below; charH
			// then comes to (int)(0.9 * 74) = 66.
			page.maxRight = (int) (0.5f * page.maxRight);
			page.lineH = 74;
			page.currentY = 0;
			page.currentX = page.borderX;
			page.marginTop = 4;
			page.charH = (int) (0.9f * page.lineH);

			// The limit is tested after clearing, so indexes 0 through 51 are cleared, 52
			// characters at most.
			for (int i = 0; i < page.nchars.size(); i++) {
				page.nchars.get(i).clearCache();
				if (i > 50) {
					break;
				}
			}

			Bitmap srcBM = Bitmap.createBitmap(240, page.lineH * 2,
					Config.ARGB_8888);
			Canvas canvas = new Canvas(srcBM);

			Paint curLinePaint = new Paint();
			curLinePaint.setColor(Color.rgb(179, 154, 97));

			// The bitmap is two 74-pixel lines, 148 high; rows 70–71 and 144–145 give a two-pixel
			// rule near the bottom of each line, under the text.
			canvas.drawLine(0, 70, srcBM.getWidth(), 70, curLinePaint);
			canvas.drawLine(0, 71, srcBM.getWidth(), 71, curLinePaint);
			canvas.drawLine(0, 144, srcBM.getWidth(), 144, curLinePaint);
			canvas.drawLine(0, 145, srcBM.getWidth(), 145, curLinePaint);

			page.drawNoteTag(canvas, srcBM.getHeight());

			File tarF = new File(noteFolder, "BTAG.png");
			FileOutputStream fos = new FileOutputStream(tarF);
			srcBM.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			srcBM.recycle();
			page.textPaint = textPaint;
		} catch (Exception e) {
			page.textPaint = textPaint;
			SDUtil.writeLog(e);
		}
	}

	/**
	 * With lineH 74 the source is (int)(2.3 * 74) = 170 by 148 pixels. When widgetImg returns null
	 * nothing is written and an existing WIDGET.png has already been deleted.
	 */
	public void drawNoteWidget(ControlPage page, File noteFolder,
			Resources resource) throws IOException {
		File file = new File(noteFolder, "WIDGET.png");

		Bitmap srcBM = Bitmap.createBitmap((int) (2.3f * page.lineH),
				page.lineH * 2, Config.ARGB_8888);

		srcBM = widgetImg(page, resource, file, srcBM);
		if (srcBM != null) {
			GraphUtil.writeBitmap(file, srcBM);
			srcBM.recycle();
		}
	}

	/**
	 * Consumes srcBM, recycling it on both paths. When drawWidget reports false the widget file is
	 * deleted and null returned; otherwise the two lines are split, trimmed and stacked with a 5
	 * dip gap, as wide as the wider line.
	 */
	private Bitmap widgetImg(ControlPage page, Resources resource, File file,
			Bitmap srcBM) {
		Bitmap[] substBMs;
		Bitmap bmNull = null;
		Canvas canvas = new Canvas(srcBM);
		page.maxRight = srcBM.getWidth();
		page.borderX = 0;

		final boolean stutas = page.drawWidget(canvas, srcBM.getHeight());

		if (stutas) {

			substBMs = splitBm(srcBM, page.lineH);
			srcBM.recycle();

			Bitmap bm = substBMs[0];
			Bitmap bmSub = unBlank(substBMs[0]);
			// A first line that unBlank returns null for is kept untrimmed, whereas a second line
			// in that case is dropped and the result holds only the first line.
			bm = bmSub == null ? bm : bmSub;

			Bitmap bm2 = substBMs[1];
			Bitmap bmSub2 = unBlank(substBMs[1]);

			float margin = ControlCore.dip2px(5.0f, resource);
			float marginMiddle = margin;

			bm2 = bmSub2;
			int w = bm.getWidth();
			if (bm2 == null) {
				bmNull = Bitmap.createBitmap(w, bm.getHeight(),
						Config.ARGB_8888);
				Canvas canvas2 = new Canvas(bmNull);
				canvas2.drawBitmap(bm, 0, 0, new Paint());
			} else {
				if (bm.getWidth() < bm2.getWidth()) {
					w = bm2.getWidth();
				}
				bmNull = Bitmap.createBitmap(w, bm.getHeight() + bm2.getHeight()
						+ (int) marginMiddle, Config.ARGB_8888);
				Canvas canvas2 = new Canvas(bmNull);
				canvas2.drawBitmap(bm, 0, 0, new Paint());
				canvas2.drawBitmap(bm2, 0, bm.getHeight() + (int) marginMiddle,
						new Paint());
			}
		} else {
			srcBM.recycle();
			if (file.exists()) {
				file.delete();
			}
			return null;
		}
		return bmNull;
	}

	/**
	 * Draws two lines on a wide strip, places them 5 dip higher on a 122 dip tall canvas, adds
	 * today's date right-aligned near the bottom and scales the whole to 210.6666 by 48 dip.
	 */
	public void drawNoteWidget2(ControlPage page, File noteFolder,
			Resources resource) throws IOException {
		File file = new File(noteFolder, "WIDGET2.png");

		int tempWidth = (int) ControlCore.dip2px(535.4306f, resource);
		Bitmap srcBM = Bitmap.createBitmap(tempWidth, page.lineH * 2,
				Config.ARGB_8888);
		page.maxRight = srcBM.getWidth();
		page.borderX = 0;
		Canvas canvas = new Canvas(srcBM);
		final boolean notOnlyImg = page.drawWidget(canvas, srcBM.getHeight());

		Bitmap tarBM = Bitmap.createBitmap(srcBM.getWidth(),
				(int) ControlCore.dip2px(122f, resource), Config.ARGB_8888);
		canvas.setBitmap(tarBM);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		int daySize = 23;

		paint.setTextSize(ControlCore.dip2px(daySize, resource));

		if (notOnlyImg) {
			canvas.drawBitmap(srcBM,
					0,
					ControlCore.dip2px(5.0f, resource) * -1f, new Paint());
		}

		// 日期字符串
		Date date = new Date();
		String mm = TimeUtil.formatDate(date, "MM");
		String dd = TimeUtil.formatDate(date, "dd");

		String dateText = mm + resource.getString(R.string.month) + dd
				+ resource.getString(R.string.day);
		// The measured width right-aligns the date: x = width − 6 dip − textLength, with the
		// baseline at 119 of the 122 dip.
		float textLength = paint.measureText(dateText);

		// 日期

		canvas.drawText(dateText, tarBM.getWidth()
				- ControlCore.dip2px(6, resource) - textLength,
				ControlCore.dip2px(119f, resource), paint);

		tarBM = GraphUtil.bitmapZoom(tarBM,
				ControlCore.dip2px(210.6666f, resource),
				ControlCore.dip2px(48f, resource));

		// When drawWidget reports false, the strip was never drawn and the widget_only_img
		// drawable, scaled to the final size, is painted over the date.
		if (!notOnlyImg) {
			Bitmap onlyImg = GraphUtil.bitmapZoom(resource,
					R.drawable.widget_only_img, tarBM.getWidth(),
					tarBM.getHeight());
			// Rebinding is needed because bitmapZoom returned a new bitmap while the canvas still
			// targeted the old one.
			canvas.setBitmap(tarBM);
			canvas.drawBitmap(onlyImg, 0, 0, paint);
		}

		GraphUtil.writeBitmap(file, tarBM);
		if (srcBM != null) {
			srcBM.recycle();
		}
		tarBM.recycle();

	}

	// 裁掉空白
	public Bitmap unBlank(Bitmap bm) {
		// When contentTop reports 0 the method returns null and callers fall back; otherwise the
		// crop starts at that row, keeps the remaining height and takes the width contentRight
		// reports.
		int top = GraphUtil.contentTop(bm);
		if (top == 0) {
			return null;
		}
		int right = GraphUtil.contentRight(bm);
		return Bitmap.createBitmap(bm, 0, top, right, bm.getHeight() - top);
	}

	// 切割成两部分
	private Bitmap[] splitBm(Bitmap srcBM, final int lineH) {

		// Row lineH itself is left out: for a 148-high source with lineH 74, bm1 covers rows 0–73
		// and bm2 starts at row 75 with 73 rows.
		Bitmap bm1 = Bitmap.createBitmap(srcBM, 0, 0, srcBM.getWidth(), lineH);
		Bitmap bm2 = Bitmap.createBitmap(srcBM,
				0, lineH + 1, srcBM.getWidth(), srcBM.getHeight() - lineH - 1);

		return new Bitmap[] { bm1, bm2 };
	}

	/**
	 * 绘制note缩略图
	 * 
	 * @return code
	 */
	public DrawNoteResult drawNote(Resources resource, Note src, int tarW,
			int tarH) {
		Bitmap bm;
		DrawNoteResult result;
		try {

			int screenW = resource.getDisplayMetrics().widthPixels;
			int screenH = resource.getDisplayMetrics().heightPixels;

			if (!SDUtil.sdCardExist()) {
				result = new DrawNoteResult(null,
						DrawNoteResult.RESULT_FAILE_SD_OUT);
			} else {
				final File srcTF = new File(src.noteFolder, "TAG.png");
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.outWidth = tarW;
				opts.outHeight = tarH;
				opts.inJustDecodeBounds = false;

				bm = BitmapFactory.decodeFile(srcTF.getPath(), opts);
				// A missing or undecodable TAG.png is regenerated from the note's content at the
				// requested size, then decoded again.
				if (!srcTF.exists() || bm == null) {
					EditNoteActivity.screenW = screenW;
					EditNoteActivity.screenH = screenH;
					ControlCore cc = new ControlCore(screenW, screenH, resource);
					ControlPage page = new ControlPage(cc);
					cc.nnote = ControlCore.doLoadNChars(page.nchars,
							src.noteFolder, cc, page, resource);
					doDrawTag(page.nchars, tarW, tarH, screenW, cc, new File(
							src.noteFolder, "TAG.png"));
				}
				bm = BitmapFactory.decodeFile(srcTF.getPath(), opts);

				bm = GraphUtil.bitmapZoom(bm, tarW, tarH);

				Bitmap tarBm = Bitmap.createBitmap(tarW, tarH,
						Config.ARGB_8888);
				Canvas canvas = new Canvas(tarBm);
				// Rules sit at each quarter of the height: tarH 88 gives lines at 22, 44, 66 and
				// 88, since the loop stops only once curY exceeds the height; the extra line is
				// drawn one stroke width above the bottom edge.
				float lineH = tarBm.getHeight() / 4f;

				float curY = lineH;

				Paint linePaint = new Paint();
				linePaint.setStrokeWidth(ControlCore.dip2px(0.7f, resource));

				linePaint.setColor(Color.rgb(166, 149, 106));
				do {
					canvas.drawLine(0, curY, tarBm.getWidth(), curY, linePaint);
					curY += lineH;
				} while (!(curY > tarBm.getHeight()));

				canvas.drawLine(0, tarBm.getHeight()
						- linePaint.getStrokeWidth(), tarBm.getWidth(),
						tarBm.getHeight() - linePaint.getStrokeWidth(),
						linePaint);

				canvas.drawBitmap(bm, 0, 0, new Paint());

				bm.recycle();

				result = new DrawNoteResult(tarBm,
						DrawNoteResult.RESULT_SUCESS);
			}
		} catch (Exception e) {
			SDUtil.writeLog(e);
			return new DrawNoteResult(null, DrawNoteResult.RESULT_FAILE_FILE);
		}
		return result;

	}

	public int deleteNote(Note note) {

		if (!SDUtil.sdCardExist()) {
			return DrawNoteResult.RESULT_FAILE_SD_OUT;
		}

		FileUtil.delFolder(note.noteFolder);

		return DrawNoteResult.RESULT_SUCESS;
	}

	/**
	 * Inner, non-static class, so instances belong to an NNoteHelper; code holds one of the three
	 * constants and drawNote sets bm only on success.
	 */
	public class DrawNoteResult {

		public static final int RESULT_SUCESS = 0;
		public static final int RESULT_FAILE_FILE = 1;
		public static final int RESULT_FAILE_SD_OUT = 2;
		public Bitmap bm;
		public int code;

		public DrawNoteResult(Bitmap bm, int code) {
			super();
			this.bm = bm;
			this.code = code;
		}

	}

	public enum DrawWidgetTotle {

		NONE, CONTINUED, FINISH
	}
}
