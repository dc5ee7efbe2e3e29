/*
 * Bitmap and path helpers for the handwriting note editor. They render a stroke character into a
 * padded bitmap, find where drawn pixels begin and end, and scale bitmaps and paths through a
 * Matrix. They also choose sample sizes and display rects for images against the screen size held
 * on EditNoteActivity, read EXIF rotation, recolour pixels and write PNG files. The bitmapZoom and
 * degreeBitmap variants recycle their source whenever a different bitmap comes back, so callers
 * must drop the source afterwards; the NoRecycle variants leave it alive. Height-only overloads
 * derive the width from the source aspect ratio before delegating.
 */
package com.android.mz.notepad.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.model.NCharTouch;
import com.android.mz.notepad.note_edit.model.touch.LineSegment;
import com.android.mz.notepad.note_edit.model.touch.MyPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 文件处理工具类,界面处理工具
 */
public class GraphUtil {
	/**
	 * Points are shifted by -minP so the character starts at the origin, then by a 20 px margin
	 * plus the vertical offset y.
	 */
	public static Bitmap drawForPoints(NCharTouch ch, Paint mPaint) {
		boolean isAdd = false;
		MyPoint minP = ch.getMinP();
		MyPoint maxP = ch.getMaxP();
		int w = Math.round(maxP.x - minP.x);
		int h = Math.round(maxP.y - minP.y);

		// 矮小的字符垫高到 300 并向下偏移
		int y = 20;
		// Example: w=60, h=120 gives y=180 and h=300, so the bitmap is 160x400 and point y values
		// land between 200 and 320. With w=100 and the same height, y=150 and points span 170 to
		// 290.
		if (h < 200) {
			y = 300 - h;
			if (w > 80) {
				y = 150;
			}
			h = 300;
		}

		// The extra 100 px leaves a 20 px margin on the left and top and 80 px on the right and
		// bottom.
		Bitmap bti = Bitmap.createBitmap(w + 100, h + 100, Bitmap.Config.ARGB_8888);

		bti.getHeight();
		Canvas pc = new Canvas(bti);

		if (ch != null) {
			for (int i = 0; i < ch.getLs().size(); i++) {
				LineSegment l = (LineSegment) ch.getLs().get(i);

				List<MyPoint> ps = l.getPs();
				// Segments with fewer than three points are skipped and do not count toward isAdd.
				if (ps.size() >= 3)
					isAdd = true;
				else
					continue;
				for (int j = 1; j < ps.size(); j++) {
					MyPoint p = ps.get(j - 1);
					MyPoint pNext = ps.get(j);
					// A circle of half the stroke width at each point rounds the joints, so
					// consecutive line pieces meet without gaps; the last point gets its own cap
					// below.
					pc.drawCircle(p.x - minP.x + 20, p.y - minP.y + 20 + y,
							mPaint.getStrokeWidth() / 2, mPaint);
					pc.drawLine(p.x - minP.x + 20, p.y - minP.y + 20 + y,
							pNext.x - minP.x + 20, pNext.y - minP.y + 20 + y,
							mPaint);
					if (j == ps.size() - 1) {
						pc.drawCircle(pNext.x - minP.x + 20,
								pNext.y - minP.y + 20 + y,
								mPaint.getStrokeWidth() / 2, mPaint);
					}
				}
			}
		}

		// null tells the caller that no segment was long enough to draw.
		if (!isAdd) {
			bti = null;
		}

		return bti;
	}

	public static int contentRight(Bitmap bm) {
		// Scans columns from right to left and returns the first one holding any non-transparent
		// pixel. A fully transparent bitmap returns 0, the same as content that lies only in
		// column 0.
		for (int x = bm.getWidth() - 1; x > -1; x--) {
			for (int y = 0; y < bm.getHeight(); y++) {
				int pixel = bm.getPixel(x, y);
				if (pixel != Color.TRANSPARENT) {
					return x;
				}
			}
		}

		return 0;
	}

	public static int contentTop(Bitmap bm) {
		// Scans rows top down, returning the first row with a non-transparent pixel, or 0 if there
		// is none.
		for (int y = 0; y < bm.getHeight(); y++) {
			for (int x = 0; x < bm.getWidth(); x++) {
				int pixel = bm.getPixel(x, y);
				if (pixel != Color.TRANSPARENT) {
					return y;
				}
			}
		}

		return 0;
	}

	public static int contentBottom(Bitmap bm) {
		// Scans rows bottom up; a fully transparent bitmap also gives 0.
		for (int y = bm.getHeight() - 1; y > -1; y--) {
			for (int x = 0; x < bm.getWidth(); x++) {
				int pixel = bm.getPixel(x, y);
				if (pixel != Color.TRANSPARENT) {
					return y;
				}
			}
		}

		return 0;
	}

	public static Bitmap bitmapZoom(Bitmap srcBM, float tarW, float tarH) {

		Matrix matrix = createMatrix(srcBM.getWidth(), srcBM.getHeight(), tarW,
				tarH);

		// Scales to exactly tarW x tarH with filtering, so aspect ratio is kept only if the caller
		// passes matching sizes.
		Bitmap img = Bitmap.createBitmap(srcBM, 0, 0, srcBM.getWidth(),
				srcBM.getHeight(), matrix, true);

		if (img != srcBM) {
			srcBM.recycle();
		}
		return img;
	}

	public static Matrix createMatrix(float srcW, float srcH, float tarW,
			float tarH) {
		return matrixPostScale(srcW, srcH, tarW, tarH, new Matrix());
	}

	/**
	 * The factors are target over source; for example, 200x100 to 100x100 gives 0.5 and 1.0.
	 * postScale concatenates onto whatever the given matrix already holds.
	 */
	public static Matrix matrixPostScale(float srcW, float srcH, float tarW,
			float tarH, Matrix matrix) {

		float scaleWidth = ((float) tarW) / srcW;

		float scaleHeight = ((float) tarH) / srcH;
		matrix.postScale(scaleWidth, scaleHeight);

		return matrix;
	}

	public static Bitmap bitmapZoomNoRecycle(Bitmap srcBM, float tarH) {

		float tarW = zoomWidth(srcBM, tarH);

		return bitmapZoomNoRecycle(srcBM, tarW, tarH);
	}

	public static Bitmap bitmapZoomNoRecycle(Bitmap srcBM, float tarW, float tarH) {

		Matrix matrix = createMatrix(srcBM.getWidth(), srcBM.getHeight(), tarW,
				tarH);

		Bitmap img = Bitmap.createBitmap(srcBM, 0, 0, srcBM.getWidth(),
				srcBM.getHeight(), matrix, true);

		return img;
	}

	public static Bitmap bitmapZoom(Bitmap srcBM, float tarH) {
		float tarW = zoomWidth(srcBM, tarH);
		return bitmapZoom(srcBM, tarW, tarH);
	}

	/**
	 * Example: a 400x200 source with tarH 100 gives scale 0.5 and width 200.
	 */
	public static float zoomWidth(float srcWidth, float srcHeight, float tarH) {
		float scale = tarH / srcHeight;// 比例
		return (scale * srcWidth);
	}

	public static float zoomWidth(Bitmap srcBM, float tarH) {
		return zoomWidth(srcBM.getWidth(), srcBM.getHeight(), tarH);
	}

	public static Path pathZoom(Path srcP, float tarW) {
		RectF srcR = new RectF();
		srcP.computeBounds(srcR, false);

		// scaleHeight works out to tarW / width, the same as scaleWidth, so the path scales
		// uniformly. Scaling is about the origin, not the path bounds, so the path's position
		// scales too. Example: width 50 and tarW 100 give factors of 2 and 2.
		double scale = srcR.height() / srcR.width();// 比例

		float scaleWidth = tarW / srcR.width();

		float scaleHeight = (float) (tarW * scale) / srcR.height();

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);
		Path tarPath = new Path(srcP);
		tarPath.transform(matrix);
		return tarPath;
	}

	public static Bitmap bitmapZoom(Resources res, int id, float tarW,
			float tarH) {
		// Decodes using the options held in ControlCore.OP_FORCE, then scales and recycles the
		// decoded source.
		Bitmap srcBM = BitmapFactory.decodeResource(res, id,
				ControlCore.OP_FORCE);
		return bitmapZoom(srcBM, tarW, tarH);
	}

	public static Bitmap bitmapZoom(Resources res, int id, float tarW,
			float tarH, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		Bitmap srcBM = BitmapFactory.decodeResource(res, id, options);
		return bitmapZoom(srcBM, tarW, tarH);
	}

	public static Bitmap bitmapZoom(Resources res, String path, float tarW,
			float tarH, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		Bitmap srcBM = BitmapFactory.decodeFile(path, options);
		return bitmapZoom(srcBM, tarW, tarH);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		final int height = options.outHeight;
		int inSampleSize = 1;
		final int width = options.outWidth;
		// The ratio is taken along the shorter side. Example: 4000x3000 with a 1000x1000 request
		// uses height and gives round(3.0)=3.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * 旋转图片 - 度
	 * 
	 * @param bitmap
	 * @param degree
	 * @return
	 */
	public static Bitmap degreeBitmap(Bitmap bitmap, int degree) {
		// setRotate turns about the origin; createBitmap then sizes the result to the rotated
		// bounds, so 90 or 270 degrees swaps width and height.
		Matrix matrix = new Matrix();
		matrix.setRotate(degree);
		Bitmap nBM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		if (bitmap != nBM) {
			bitmap.recycle();
		}
		return nBM;
	}

	public static Bitmap decodeSampledBitmapFromFile(String filename,
			Resources res, boolean insertPic) {
		Bitmap bitmap = null;
		if (insertPic) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first decode only fills outWidth and outHeight; no pixels are allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, options);
			int sampleSize = 1;
			// Inserted pictures are subsampled only above 4,000,000 pixels. Example: 3000x2000 is
			// 6,000,000 and goes through inScale, while 1800x1800 decodes at full size. Both
			// branches decode as RGB_565 at 2 bytes per pixel.
			if (options.outWidth * options.outHeight > (2000 * 2000)) {
				sampleSize = inScale(options.outWidth, options.outHeight, res,
						insertPic);
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(filename, options);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, options);
			options.inSampleSize = inScale(options.outWidth, options.outHeight, res,
					insertPic);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(filename, options);
		}
		return bitmap;
	}

	public static Rect inRectPic(File file, Resources res) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		// m starts at 1 and only shrinks, so images are never enlarged. Example: with an available
		// width of 1000 and a screen height of 1800, a 2000x1000 image gives m=0.5 and a 1000x500
		// rect.
		double m = 1;
		int outW = (int) (EditNoteActivity.screenW - ControlCore.dip2px(51, res));
		if (options.outWidth > outW) {
			m = (double) outW / options.outWidth;
		}
		if (options.outHeight > EditNoteActivity.screenH) {
			double heightRatio = (double) EditNoteActivity.screenH
					/ options.outHeight;
			if (heightRatio < m) {
				m = heightRatio;
			}
		}

		return new Rect(0, 0, (int) (options.outWidth * m),
				(int) (options.outHeight * m));
	}

	public static Rect inRect(File file, Resources res, boolean insertPic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return inRect(options.outWidth, options.outHeight, res, insertPic);
	}

	public static Rect inRect(int outWidth, int outHeight, Resources res,
			boolean insertPic) {
		int scale = inScale(outWidth, outHeight, res, insertPic);
		// Integer division truncates. Because inScale never returns below 1, the divisor is never
		// zero.
		return new Rect(0, 0, outWidth / scale, outHeight / scale);
	}

	public static int inScale(int outWidth, int outHeight, Resources res,
			boolean insertPic) {
		// The available width is the screen width less 51 dp, and the available height is the full
		// screen height. m takes the larger overflow ratio and stays at least 1.
		int outW = (int) (EditNoteActivity.screenW - ControlCore.dip2px(51, res));
		double m = 1;
		if (outWidth > outW) {
			m = (double) outWidth / outW;
		}
		if (outHeight > EditNoteActivity.screenH) {
			double heightRatio = (double) outHeight / EditNoteActivity.screenH;
			if (heightRatio > m) {
				m = heightRatio;
			}
		}

		// The added offset biases rounding upward for non-insert use. Example: m=1.2 gives
		// round(1.644)=2, while with insertPic it gives round(1.2)=1.
		if (!insertPic) {
			m += 0.4444444477558136;
		}

		return (int) Math.round(m);
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 * @throws IOException
	 */
	public static int readPictureDegree(String path) throws IOException {
		int degree = 0;

		ExifInterface exifInterface = new ExifInterface(path);
		int orientation = exifInterface.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		// Only the three pure rotation tags map to degrees; normal, mirrored and transposed
		// orientations all give 0.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		}
		return degree;
	}

	public static void clearAllColor(Canvas canvas) {
		// CLEAR mode sets every pixel to fully transparent whatever colour is passed.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	/**
	 * 将指定图片的颜色转换为指定的颜色
	 * 
	 * @param src
	 * @param color
	 *            0:黑色 1:红色
	 */
	public void changeColor(Bitmap src, int color) {
		BuildColor bc = null;
		if (color == 1) {
			bc = new BuildColorToRED();
		} else if (color == 0) {
			bc = new BuildColorToBLACK();
		}

		// src must be a mutable bitmap for setPixel. Pixels equal to 0 (fully transparent black)
		// are left as they are; every other pixel keeps its alpha and takes the new RGB.
		for (int i = 0; i < src.getWidth(); i++) {
			for (int j = 0; j < src.getHeight(); j++) {
				int c = src.getPixel(i, j);
				if (c != 0) {
					src.setPixel(i, j, bc.buildColor(c));
				}
			}
		}
	}

	/**
	 * 颜色转换接口
	 * 
	 */
	interface BuildColor {
		public int buildColor(int srcC);
	}

	/**
	 * 黑色转换
	 * 
	 */
	class BuildColorToBLACK implements BuildColor {
		@Override
		public int buildColor(int srcC) {
			// Keeping the source alpha lets antialiased stroke edges stay soft after recolouring.
			return Color.argb(Color.alpha(srcC), 0, 0, 0);
		}
	}

	/**
	 * 红色转换
	 * 
	 */
	class BuildColorToRED implements BuildColor {

		@Override
		public int buildColor(int srcC) {
			return Color.argb(Color.alpha(srcC), 255, 0, 0);
		}

	}

	public static void writeBitmap(File f, Bitmap bm) throws IOException {
		FileOutputStream fos = new FileOutputStream(f);
		// PNG is lossless, so the quality value of 100 has no effect on the output; an existing
		// file is overwritten.
		bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.flush();
		fos.close();
	}
}
