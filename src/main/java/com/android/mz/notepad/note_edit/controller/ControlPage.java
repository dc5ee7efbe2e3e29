/*
 * Holds one note page as an ordered list of characters (typed keys, handwriting images, pictures)
 * and draws it onto an off-screen bitmap that is copied to the screen. Editing methods insert or
 * remove characters at the shared core cursor, set isEdited and raise needFresh. The next draw
 * call then lays out every character, moves the cursor, and may scroll the page through
 * arrangePage. Pictures, handwriting and screenshots are also written to storage. Page scroll,
 * layout position and cursor state are all shared through fields, so draw must run after any
 * change that should be shown.
 */
package com.android.mz.notepad.note_edit.controller;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.HandView;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.common.utils.TimeUtil;
import com.android.mz.notepad.note_edit.controller.draw.DrawNote;
import com.android.mz.notepad.note_edit.model.NCharBase;
import com.android.mz.notepad.note_edit.model.NCharKeyboard2;
import com.android.mz.notepad.note_edit.model.NCharMaobi2;
import com.android.mz.notepad.note_edit.model.NCharMaobi2Pack;
import com.android.mz.notepad.note_edit.model.NCharPicPack;
import com.android.mz.notepad.note_edit.model.NNote;
import com.android.mz.notepad.widget.BuildingRemind;
import com.android.mznote.R;
import com.android.mznote.tool.RecordTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ControlPage {
	/**
	 * 无
	 */
	public static final int FRESH_NONE = 0;
	/**
	 * 需要重新排列字符位置
	 */
	public final static int FRESH_ARRANGE = 1;
	/**
	 * 需要重新绘制
	 */
	public final static int FRESH_REDRAW = 2;

	/**
	 * Shared editing state: cursor, pitch selection, scroll bar, title bar and the hosting
	 * activity are all reached through this.
	 */
	public ControlCore core;// 内核
	/**
	 * Cursor index i means the caret sits after nchars[i]; -1 means before the first character.
	 */
	public List<NCharBase> nchars = new ArrayList<NCharBase>();// 字符
	public boolean isEdited = false;// 内容是否有编辑过

	/**
	 * 画页
	 */
	public Canvas canvas;
	public Bitmap pageImg;
	public Bitmap bgBitmap;
	/**
	 * 画笔们
	 */
	public static Paint paint;
	public Paint textPaint;
	public Paint selPaint;
	public Paint linePaint;
	/**
	 * 文本位置
	 */
	public int borderX;
	/**
	 * Derived at construction, e.g. lineH 98 px gives charH (int)(0.9 × 98) = 88, marginTop 10 and
	 * wholeLine 108.
	 */
	public int lineH;
	public int charH;
	public int marginTop;

	public int maxRight, wholeLine;
	public short charSpace;
	public boolean hasMask;

	public static final int N_BG_COLOR = Color.rgb(251, 251, 250);

	/**
	 * Page scroll offset in screen pixels; it drops below the title bar height as the page scrolls
	 * down.
	 */
	public int initY = 0;// 当前绘制的初始Y坐标
	public int currentY = initY;// 当前绘制的Y坐标
	/**
	 * Layout pen position, reset at the start of each layout pass and moved by refreshY, newLine
	 * and the characters' own location updates.
	 */
	public int currentX;// 当前绘制的X坐标
	/**
	 * 页面绘制标志
	 */
	private int needFresh = 0;
	public int drawIndex_S = 0, drawIndex_E = 0;

	/**
	 * Builds paints and layout metrics from the display resources; with initImgs it also allocates
	 * the page bitmap and loads the background scaled to the screen.
	 */
	public ControlPage(int w, int h, Resources resource, ControlCore core,
			boolean initImgs) {
		this.core = core;

		paint = new Paint();
		charSpace = (short) ControlCore.dip2px(3.5f + 1.5f, resource);// 字距
		paint.setAntiAlias(true);// 去锯齿
		paint.setStrokeWidth(ControlCore.dip2px(1.88888f, core.res));// 曲线宽度
		paint.setDither(true);// 设置绘制路径平滑
		paint.setStrokeCap(Paint.Cap.ROUND);// 平滑曲线封顶

		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(ControlCore.dip2px(24, resource));
		textPaint.setAntiAlias(true);

		textPaint.setStrokeWidth(ControlCore.dip2px(1f, resource));// 文字画笔的线条粗度

		borderX = (int) ControlCore.dip2px(17, resource);
		currentX = borderX;
		lineH = (int) ControlCore.dip2px(49, resource);// 换行的高度
		charH = (int) (0.90f * lineH);
		marginTop = lineH - charH;
		wholeLine = lineH + marginTop;
		selPaint = new Paint();
		selPaint.setStyle(Paint.Style.FILL);
		selPaint.setARGB(128, 0, 255, 255);
		linePaint = new Paint();
		linePaint.setColor(Color.rgb(166, 149, 106));
		linePaint.setStrokeWidth(1f);
		if (initImgs) {
			pageImg = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			// 加载编辑背景图
			bgBitmap = GraphUtil
					.bitmapZoom(resource, R.drawable.edit_bg,
							EditNoteActivity.screenW, EditNoteActivity.screenH,
							Bitmap.Config.RGB_565);
		}
		canvas = new Canvas(pageImg);
		maxRight = EditNoteActivity.screenW - borderX;
	}

	/**
	 * Builds only paints and layout metrics from the core's resources; no page bitmap, background
	 * or canvas is created here, and wholeLine is not set.
	 */
	public ControlPage(ControlCore core) {
		this.core = core;

		paint = new Paint();
		charSpace = (short) ControlCore.dip2px(3.5f + 1.5f, core.res);// 字距
		paint.setAntiAlias(true);// 去锯齿
		paint.setStrokeWidth(ControlCore.dip2px(1.88888f, core.res));// 曲线宽度
		paint.setDither(true);// 设置绘制路径平滑
		paint.setStrokeCap(Paint.Cap.ROUND);// 平滑曲线封顶

		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(ControlCore.dip2px(24, core.res));
		textPaint.setAntiAlias(true);

		borderX = (int) ControlCore.dip2px(17, core.res);
		currentX = borderX;
		lineH = (int) ControlCore.dip2px(49, core.res);// 换行的高度
		charH = (int) (0.90f * lineH);
		marginTop = lineH - charH;// 上边距
		selPaint = new Paint();
		selPaint.setStyle(Paint.Style.FILL);
		selPaint.setARGB(128, 0, 255, 255);

		linePaint = new Paint();
		linePaint.setColor(Color.rgb(166, 149, 106));
		linePaint.setStrokeWidth(1f);

		maxRight = EditNoteActivity.screenW - borderX;
	}

	/**
	 * Starts the page just below the title bar so the first line is not hidden under it.
	 */
	public ControlPage(int w, int h, ControlCore core) {
		this(w, h, core.context.getResources(), core, true);
		this.initY = core.titleBar.height;

	}

	/**
	 * True for a null list as well as an empty one.
	 */
	public boolean IsEmptyNote() {
		return this.nchars == null || this.nchars.size() < 1;
	}

	/****************** 笔记截图 ***************************************/
	// 下面的方法全部为笔记截图的操作
	private final CreateNoteImg createNoteImg = new CreateNoteImg();

	public Bitmap createNoteImg() {
		return createNoteImg.doCreateNoteImg();
	}

	public boolean isCanCreateNImg() {
		return createNoteImg.isCanCreateNImg();
	}

	/**
	 * Wraps note screenshots; each call builds a fresh DrawNote over this page.
	 */
	class CreateNoteImg {

		public boolean isCanCreateNImg() {
			DrawNote drawNote = new DrawNote(ControlPage.this);
			return drawNote.isCanCreateNImg();
		}

		/**
		 * 生成笔记图片。锁定策略：对象锁
		 */
		public synchronized Bitmap doCreateNoteImg() {
			DrawNote drawNote = new DrawNote(ControlPage.this);

			Bitmap sBitmap = drawNote.createNoteImg();
			setNeedFresh(FRESH_REDRAW);
			// 刷新界面
			return sBitmap;
		}
	}

	// 转换截图成文件
	public File writeImgToStore(Bitmap sBitmap) {
		// 转换成File文件
		String appName = core.context.getString(R.string.app_name);
		// Names the file as app name plus a second-resolution timestamp, so two saves within the
		// same second get the same name.
		String dStr = TimeUtil.formatDate(new Date(), "yyyyMMddHHmmss");
		String imgFileName = (appName + dStr + ".jpg");
		File imgFile = new File(SDUtil.getNoteImgPath(), imgFileName);
		// Writes the JPEG and registers it with the media store, then asks the media store for the
		// file path it recorded.
		Uri sURL = imgToImgStore(sBitmap, imgFileName, imgFile);
		File file = imgFile(sURL);
		// Renames the recorded file to the same app-name-plus-timestamp name inside its own
		// folder; the media scan broadcast below is sent only if that path then exists.
		file.renameTo(new File(file.getParent(), appName + dStr + ".jpg"));
		// 更新相册 app名yyyyMMddHHmmss.jpg
		File newFile = new File(file.getParent() + File.separator + appName
				+ dStr + ".jpg");

		// 文件存在时在系统图库插入
		if (newFile.exists())
		{
			RecordTrack.d("newFile path=" + newFile.getAbsolutePath());
			core.context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ newFile.getAbsolutePath())));// 启动媒体扫描器
		}
		return newFile;
	}

	// 创建图片到文件和图库
	private Uri imgToImgStore(Bitmap sBitmap, String imgFileName, File imgFile) {
		try {
			// A failed write is only logged; the media store row is still inserted, with the size
			// of whatever file is on disk.
			imgFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imgFile);

			sBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			SDUtil.writeLog(e);
		}
		ContentValues values = new ContentValues(5);
		values.put(MediaStore.Images.Media.TITLE, imgFileName);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, imgFileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.DATA, imgFile.getPath());
		values.put(MediaStore.Images.ImageColumns.SIZE, imgFile.length());
		Uri sURL = core.context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return sURL;
	}

	// android image uri 转换成file
	public File imgFile(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = core.context.managedQuery(uri, // Uri
				proj, // Projection
				null, // Selection
				null, // Selection Args
				null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		File file = new File(img_path);
		return file;
	}

	// android image uri 转换成file
	public File imgFile(String myImageUrl) {
		Uri uri = Uri.parse(myImageUrl);
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = core.context.managedQuery(uri, // Uri
				proj, // Projection
				null, // Selection
				null, // Selection Args
				null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		File file = new File(img_path);
		return file;
	}

	/****************** 截图功能 end ***********************************/

	/**
	 * 新增字符之前检测
	 */
	public boolean addCharCheck(boolean isMaobi) {
		// The isMaobi flag plays no part; handwriting and typed input are checked the same way.
		if (checkSD()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 检测SD卡，如果SD卡容量已满，不允许编辑文本。
	 */
	public boolean checkSD() {
		// Toasts are posted through the activity's handler, so this check can be called from any
		// thread. It returns true only when a card is present and SDUtil.volume reports enough
		// space.
		boolean result = false;
		if (!SDUtil.sdCardExist()) {// SD卡不存在
			core.context.toastHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							core.context.getApplicationContext(),
							core.context.getResources().getString(
									R.string.no_sdcard_no_execution),
							Toast.LENGTH_SHORT).show();
				}
			});
		} else if (SDUtil.volume() == false) {// 当SD卡容量不足，不允许编辑文本。
			core.context.toastHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							core.context.getApplicationContext(),
							core.context.getResources().getString(
									R.string.fill_sdcard_no_execution),
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 显示提示信息
	 */
	public void showToastText(int sid) {
		core.toastText(core.context.getResources().getString(sid));
	}

	// ////////////////////////////////////////////控制/////////////////////////////////
	/**
	 * 新增字符到堆栈中
	 * 
	 * @param nchar
	 *            字符
	 * @param fresh
	 *            是否要重新绘制
	 */
	public boolean addNChar(NCharBase nchar, boolean fresh) {
		boolean sucess = false;

		// 如果选中笔迹，则删除选择的笔迹
		if (core.pitch.curStatus == PitchStatus.pitchOn) {
			core.pitch.delSel(true);
			core.pitch.clear();
		}

		if (addCharCheck(false)) {
			// Inserts right after the cursor and moves the cursor onto the new character. For
			// example, with 3 characters and index 2 it appends and index becomes 3; with index 0
			// it inserts at 1 and index becomes 1.
			if (core.cursor.index == nchars.size() - 1) {
				nchars.add(nchar);
			} else {
				nchars.add(core.cursor.index + 1, nchar);
			}
			core.cursor.index = core.cursor.index + 1;
			if (fresh) {
				this.setNeedFresh(FRESH_ARRANGE);
			}
			isEdited = true;
			sucess = true;
		}
		return sucess;
	}

	/**
	 * Counts handwriting characters; addMaobi adds to it, and delRange subtracts only when release
	 * is set.
	 */
	public int mbCharSize = 0;

	/**
	 * 新增笔迹字符到堆栈中
	 * 
	 * @param fresh
	 *            是否要重新绘制
	 */
	public void addMaobi(boolean fresh, Bitmap bm, int gravity, float relativeY) {
		if (addCharCheck(true)) {

			// 老的Bitmap高
			int srcH = bm.getHeight();
			// The stroke is scaled to line height, its ink is pushed down toward the bottom edge,
			// and the result is saved as a PNG named by a random UUID in the note folder.
			NCharMaobi2 maobi2 = new NCharMaobi2(0);

			// 对笔迹图片进行缩放
			bm = GraphUtil.bitmapZoom(bm, lineH);
			// 新的bitmap高
			int tarH = bm.getHeight();
			// 获得相对的缩放比
			float scale = (float) tarH / srcH;

			// 获得二分一的相对距离
			float y = relativeY * scale;

			// 统计底部完全透明的行数
			int yyyy = 0;
			// Counts fully transparent rows from the bottom up and stops at the first row that
			// holds any non-transparent pixel.
			loop1: for (int i = bm.getHeight() - 1; i > -1; i--) {
				for (int j = 0; j < bm.getWidth(); j++) {
					int color = bm.getPixel(j, i);
					if (color != Color.TRANSPARENT) {
						break loop1;
					}
				}
				yyyy++;
			}

			// With gravity 8 the shift is reduced by y. For example, 10 empty rows and y 9.8 give
			// (int) 0.2 = 0, so the ink stays where it was.
			if (gravity == 8) {
				if (y > 0) {
					yyyy = (int) ((int) yyyy - y);
				}
			}

			Bitmap totle = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
					Bitmap.Config.ARGB_4444);
			Canvas tCanvas = new Canvas(totle);
			// Drawing at offset yyyy moves the ink down into the bitmap's transparent bottom rows;
			// anything shifted past the bottom edge is cut off.
			tCanvas.drawBitmap(bm, 0, yyyy, HandView.mPaint);
			bm.recycle();

			maobi2.setD(UUID.randomUUID().toString());
			maobi2.setW(totle.getWidth());
			maobi2.setH(totle.getHeight());
			NCharMaobi2Pack maobi2Pack = new NCharMaobi2Pack(maobi2.c, maobi2,
					core);

            /* 将笔迹写入本地 */
			File file = new File(
					NNote.noteFolder(this.core.nnote.noteId), maobi2.getD()
							+ ".maobi");
			// A failed write is only logged; the handwriting character is still added to the page.
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				totle.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				SDUtil.writeLog(e);
			}
			// 结束写入本地笔迹

			if (core.cursor.index == nchars.size() - 1) {
				nchars.add(maobi2Pack);
				mbCharSize += 1;
			} else {
				nchars.add(core.cursor.index + 1, maobi2Pack);
				mbCharSize += 1;
			}
			core.cursor.index = core.cursor.index + 1;
			if (fresh) {
				this.setNeedFresh(FRESH_ARRANGE);
			}
			isEdited = true;
		}
	}

	/**
	 * 插入图片文件
	 */
	public void insertPic(final File file) {
		// Decodes and prepares the image on the calling thread, then writes the PNG and inserts
		// the character on a background thread. Any exception is only logged.
		try {
			String id = UUID.randomUUID().toString();
			File picFile = new File(NNote.noteFolder(this.core.nnote.noteId),
					id + ".nImg");
			picFile.createNewFile();
			final FileOutputStream fos = new FileOutputStream(picFile);
			Bitmap src = GraphUtil.decodeSampledBitmapFromFile(file.getPath(),
					core.context.getResources(), true);
			if (src == null) {
				core.toastText(core.contextString(R.string.img_damage));
				fos.close();
				picFile.delete();
				return;
			}
			// Converts to RGB_565 and frees the ARGB_8888 original.
			if (src.getConfig() == Bitmap.Config.ARGB_8888) {
				Bitmap reBM = src;
				src = src.copy(Bitmap.Config.RGB_565, true);
				reBM.recycle();
			}
			if (src == null) {
				core.toastText(core.contextString(R.string.img_damage));
				fos.close();
				picFile.delete();
				return;
			}
			// Rotates the bitmap by the degree read from the source file's metadata.
			final int degree = GraphUtil.readPictureDegree(file.getPath());
			if (degree != 0) {
				src = GraphUtil.degreeBitmap(src, degree);
			}

			final Bitmap bitmap = src;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						BuildingRemind bRemind = (BuildingRemind) core.context
								.findViewById(R.id.buildingRemind);
						// Shows the progress view while the file is written; canClose is called
						// only when every step succeeds.
						bRemind.open(core.contextString(R.string.insert_sucess));

						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

						fos.flush();
						fos.close();

						NCharPicPack np = new NCharPicPack(0, id,
								file.getPath(), core, true);
						np.bitmap = bitmap;
						np.nCharPic.setSrcP(file.getPath());
						Rect r = GraphUtil.inRectPic(picFile,
								core.context.getResources());
						// The character's size comes from the saved file through inRectPic, not
						// from the in-memory bitmap.
						np.w = r.width();
						np.h = r.height();
						// under the page's lock, so the page is not drawn while the chars change
						synchronized (ControlPage.this) {
							addNChar(np, false);

							addNewLine();
						}
						bRemind.canClose(null,null);
					} catch (Exception e) {
						SDUtil.writeLog(e);
					}
				}// end run
			}).start();

		} catch (Exception e) {
			SDUtil.writeLog(e);
		}
	}

	/**
	 * 粘贴文本
	 * 
	 * @param text
	 *            文本内容 fresh:是否重新绘制
	 */
	public boolean paste(String text, boolean fresh) {
		// Each character is checked and inserted right after the cursor, which then moves onto it.
		// On the first failed check the loop stops and earlier characters stay inserted. An empty
		// string returns true but still sets isEdited.
		boolean result = true;
		char[] cs = text.toCharArray();
		for (char c : cs) {
			if (!addCharCheck(false)) {
				result = false;
				break;
			}
			NCharKeyboard2 nkb = new NCharKeyboard2(0);
			nkb.setV(c);
			nchars.add(++core.cursor.index, nkb);
		}
		if (fresh) {
			this.setNeedFresh(FRESH_ARRANGE);
		}
		isEdited = true;
		return result;
	}

	/**
	 * 删除块范围的字符(包括起点位置，不包括终点位置)
	 * 
	 * @param start
	 *            起点位置的序列值
	 * @param end
	 *            终点位置的序列值
	 */
	public void delRange(int start, int end, boolean fresh, boolean release) {

		// 此时的i位置表示删除的起点，光标移到其前一位
		int i = start;
		core.cursor.index = i - 1;
		final List<File> maobiFs = new ArrayList<File>(end - start);
		while (start < end) {
			// Handwriting files are collected here and deleted on a separate thread after the list
			// has changed. Without release the files stay on disk and mbCharSize is unchanged.
			if (release) {// 释放存放在硬盘上面文件
				NCharBase nCharBase = nchars.get(i);
				if (nCharBase instanceof NCharMaobi2Pack) {// 笔迹存在硬盘上面
					NCharMaobi2Pack mbp = (NCharMaobi2Pack) nCharBase;
					maobiFs.add(mbp.nameToFile());
					mbCharSize -= 1;
				}
			}
			nchars.remove(i);
			start++;
		}
		// 加开子线程来删除文件
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (File file : maobiFs) {
					try {
						file.delete();
					} catch (Exception e) {
						SDUtil.writeLog(e);
					}
				}
			}
		}).start();

		if (fresh) {
			this.setNeedFresh(FRESH_ARRANGE);
		}
		isEdited = true;
	}

	/**
	 * 页面滚动
	 */
	public void arrangePage() {
		// Scrolls down when the cursor passes 70% of the visible height, or back up when it is
		// above the title bar. Either way it flags a redraw for the next pass, since initY has
		// changed.
		if (core.cursor.y > core.visibleHeight * 0.7) {// 光标超过屏幕0.7，页面滚动。
			float deltY = (float) (core.cursor.y - core.visibleHeight * 0.7);
			// Scrolls once the cursor passes 70% of visibleHeight. Rounding deltY / lineH + 0.5 always
			// scrolls at least one line more than the whole-line overshoot. For example, visibleHeight
			// 1000, cursor.y 800 and lineH 98 give 100 / 98 + 0.5 = 1.52, which rounds to 2 lines.
			this.moveDownPage(Math.round((float) (deltY / this.lineH + 0.5)));
			setNeedFresh(FRESH_REDRAW);
		} else if (core.cursor.y < core.titleBar.height) {// 光标移到标题栏之上，页面上移。
			this.moveUpPage();
			setNeedFresh(FRESH_REDRAW);
		}
		// 根据页面位置修改滚动条位置
		core.scroll.synchroLocation();
	}

	public RectF lastCharR() {
		// Throws when the list is empty.
		return nchars.get(nchars.size() - 1).rect;
	}

	/**
	 * 计算页面所占高度
	 */
	public double getPageH() {
		// With fewer than two characters the height is one line; otherwise it runs from the first
		// character's top to the last one's bottom.
		if (nchars.size() > 1) {
			return nchars.get(nchars.size() - 1).rect.bottom
					- nchars.get(0).rect.top;
		} else {
			return this.lineH;
		}
	}

	/**
	 * 删除字符
	 */
	public void delChar() {
		if (core.pitch.delSel(true)) {
			// 1 is FRESH_ARRANGE, the same as the other branch.
			setNeedFresh(1);
		} else {
			core.cursor.del();
			setNeedFresh(FRESH_ARRANGE);
		}
	}

	/**
	 * 向上移动一页
	 */
	public void moveUpPage() {
		ControlPage page = core.page;
		// Shifts the page so the cursor lands at the title bar bottom. For example, title bar 100
		// and cursor.y 40 raise initY by 60.
		page.initY -= core.cursor.y - core.titleBar.height;
	}

	/**
	 * 向下移动一页
	 */
	public void moveDownPage(int line) {
		this.initY -= (this.lineH * line);
	}

	/**
	 * 行尾越界换行
	 */
	public void refreshY(int charW, int index) {
		// Wraps before a character that would pass maxRight. For example, screenW 1080 and borderX
		// 34 give maxRight 1046, so currentX 1000 plus charW 60 wraps.
		if (currentX + charW > maxRight) {
			this.currentY += lineH;
			this.currentX = this.borderX;
		}
	}

	/**
	 * 主界面绘制
	 */
	public synchronized void draw(Canvas mainCanvas) {
		if (this.needFresh != FRESH_NONE) {
			// The flag is cleared before layout, so the FRESH_REDRAW set by arrangePage during
			// this pass causes one more repaint on the next call.
			final int currentNeedFresh = this.needFresh;
			this.needFresh = FRESH_NONE;
			canvas.drawBitmap(bgBitmap, 0, 0, paint);
			currentX = borderX;
			currentY = initY;

			drawLine(canvas);

			for (int i = 0; i < nchars.size(); i++) {
				NCharBase nchar = nchars.get(i);
				nchar.freshLocation(this, i);
				// Draws a character when its top or bottom falls on screen, or when it spans the
				// whole screen; otherwise its cache is released.
				if ((nchar.rect.top > -1 && nchar.rect.top < EditNoteActivity.screenH)
						|| (nchar.rect.bottom > 0 && nchar.rect.bottom < EditNoteActivity.screenH)
						|| (nchar.rect.top < 0 && nchar.rect.bottom > EditNoteActivity.screenH))// 判断一下绘制的区域，如果在屏幕之外的就没必要绘制了
				{
					nchar.draw(this, canvas);
				} else {
					nchar.clearCache();
				}
				// The cursor sits at the right edge and top of the character at cursor.index.
				if (i == core.cursor.index) {
					core.cursor.x = nchar.rect.right;
					core.cursor.y = nchar.rect.top;
					core.cursor.h = nchar.rect.height();
				}
			}
			// A cursor before the first character goes to the page origin, taking its height from
			// the first character only when there are at least two.
			if (core.cursor.index < 0) {
				core.cursor.y = initY;
				core.cursor.x = borderX;
				core.cursor.h = lineH;

				if (nchars.size() > 1) {
					NCharBase nchar = nchars.get(0);
					core.cursor.h = nchar.rect.height(); // 如果有数据则把第一位置的高度刷新到光标中来
				}
			}
			core.scroll.needShow();
			if (currentNeedFresh == FRESH_ARRANGE) {// 如果需要重新排列，则调整页面位置
				arrangePage();
			}
		}
		mainCanvas.drawBitmap(pageImg, 0, 0, paint);
	}

	/**
	 * 绘制线
	 */
	private void drawLine(Canvas curCanvas) {
		int lineY = initY;
		do {
			// Lines start at initY and repeat every lineH down to screenH; lines at or above the
			// title bar are skipped.
			if (lineY > core.titleBar.height) {
				curCanvas.drawLine(0, lineY, core.width, lineY, linePaint);
			}
			lineY = lineY += lineH;
		} while (lineY <= EditNoteActivity.screenH);
	}

	/**
	 * 绘制笔记小标签
	 */
	public void drawNoteTag(Canvas mainCanvas, int tarHeight) {
		// Lays out from the current scroll offset and stops at the first character whose top is
		// below tarHeight, releasing each cache right after drawing.
		currentX = borderX;
		currentY = initY;
		for (int i = 0; i < nchars.size(); i++) {
			NCharBase nchar = nchars.get(i);
			nchar.freshLocation(this, i);
			if (nchar.rect.top > tarHeight) {
				break;
			}
			try {
				nchar.draw(this, mainCanvas);
				nchar.clearCache();
			} catch (Exception e) {
				SDUtil.writeLog(e);
			}
		}
	}

	/**
	 * 绘制Widget，只绘制第一张图片之前的文字
	 * 
	 * @return 有内容但没有文字时返回false
	 */
	public boolean drawWidget(Canvas mainCanvas, int tarHeight) {
		// Lays out from 0,0 and skips newlines. Pictures before the first text are skipped; the
		// first picture after text ends the pass. Only drawn characters get positions, but they
		// keep their list index. An empty list returns true.
		currentX = 0;
		currentY = 0;

		boolean action = false;// true，绘制了文字。false，没有文字

		for (int i = 0; i < nchars.size(); i++) {
			NCharBase nchar = nchars.get(i);
			
			if (nchar instanceof NCharKeyboard2) {
				NCharKeyboard2 nkb = (NCharKeyboard2) nchar;
				if (nkb.getV().equals('\n')) {// 换行符不算文字
					continue;
				}
			} 
			
			if (nchar instanceof NCharPicPack) {
				if (action) {
					break;
				} else
				{
					// 不绘制图片
					continue;
				}
			}

			action = true;
			
			// 绘制文字
			nchar.freshLocation(this, i);
			if (nchar.rect.top > tarHeight) {
				break;
			}
			try {
				nchar.draw(this, mainCanvas);
				nchar.clearCache();
			} catch (Exception e) {
				SDUtil.writeLog(e);
			}
		}
		if (!action && nchars.size() > 0) {// 有内容但没有文字
			return false;
		}
		return true;
	}

	/**
	 * 强行换行
	 */
	public void newLine(int index) {
		currentY += lineH;
		currentX = borderX;
	}

	/**
	 * 重置换行,如果该行没有字符，那么直接返回
	 */
	public void resetLine(int index) {
		// Breaks the line only when the pen has left the left border, so an empty line gets no
		// extra break.
		if (currentX != borderX) {
			newLine(index);
		}
	}

	/**
	 * 加入新的一行
	 */
	public void addNewLine() {
		// Goes through addNChar with fresh set, so it takes the same storage check and triggers a
		// re-layout.
		NCharKeyboard2 nchar = new NCharKeyboard2(0);
		nchar.setV('\n');
		addNChar(nchar, true);
	}

	public List<NCharBase> getNchars() {
		return nchars;
	}

	/**
	 * Replaces the list without resetting the cursor or mbCharSize.
	 */
	public void setNchars(List<NCharBase> nchars) {
		this.nchars = nchars;
	}

	public int getNeedFresh() {
		return needFresh;
	}

	/**
	 * Not synchronized; the value is read and cleared at the start of the next draw.
	 */
	public void setNeedFresh(int needFresh) {
		this.needFresh = needFresh;
	}
}
