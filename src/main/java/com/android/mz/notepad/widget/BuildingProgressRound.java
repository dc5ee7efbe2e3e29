/*
 * Circular percentage overlay implementing IProgress. changeValue clamps the value to 0–100 and
 * requests a redraw only when it changes. show makes the view visible at once but draws nothing
 * until two seconds later. If a job finishes sooner, no ring appears. onDraw paints a translucent
 * disc centred on the screen, a wedge for the progress, a ring bitmap and the percentage text.
 * close blocks its caller for 500 ms before hiding the view.
 */
package com.android.mz.notepad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.note_edit.controller.ControlPage;
import com.android.mznote.R;

@SuppressLint("DrawAllocation")
public class BuildingProgressRound extends ImageView implements IProgress {

	public Handler handler;
	public EditNoteActivity context;
	private boolean canShowRound;
	public int currentVal = 0;

	public BuildingProgressRound(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (EditNoteActivity) context;
		handler = new Handler();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stays false during show's two-second delay, so the visible view draws nothing in that
		// time.
		if(canShowRound){
			// 圆心
			float cX = EditNoteActivity.screenW / 2;
			float cY = EditNoteActivity.screenH / 2;
			// 半径
			float radius = context.control.dip2px(60) / 2f;

			// 背景
			Paint paintBG = new Paint(ControlPage.paint);
			paintBG.setColor(Color.BLACK);
			paintBG.setAlpha(180);
			canvas.drawCircle(cX, cY, radius, paintBG);

			// 中间
			Paint paintR = new Paint(paintBG);
			RectF rf = new RectF(cX - radius, cY - radius, cX + radius, cY + radius);
			paintR.setColor(Color.rgb(0xdc, 0xad, 0x56));
			// The sweep starts at −90°, which is the top, and uses integer maths. For currentVal
			// 25 that gives 25*360/100 = 90°, a quarter clockwise.
			canvas.drawArc(rf, -90, currentVal * 360 / 100, true, paintR);

			// 边框
			Bitmap bitmap = GraphUtil.bitmapZoom(context.getResources(), R.drawable.progress_round, radius * 2, radius * 2);
			canvas.drawBitmap(bitmap, cX - radius, cY - radius, ControlPage.paint);
			bitmap.recycle();

			// 字体
			String text = currentVal + "%";
			Rect bounds = new Rect();
			paintR.setTextSize(context.control.dip2px(16));
			paintR.getTextBounds(text, 0, text.length(), bounds);

			// The text is centred by bounds. The x offset is half the text width, and the baseline
			// sits half the text height below the centre.
			float tX = cX - 0.5f * bounds.width();
			float tY = cY + 0.5f * bounds.height();
			canvas.drawText(text, tX, tY, paintR);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Out-of-range input is pinned, so 150 becomes 100 and −5 becomes 0.
	 */
	public void changeValue(int val) {
		if (val > 100)
			val = 100;
		else if (val < 0)
			val = 0;
		if(currentVal != val){
			currentVal = val;
			// The redraw is posted through the handler so callers on worker threads can report
			// progress.
			handler.post(new Runnable() {
				@Override
				public void run() {
					postInvalidate();
				}
			});
		}
	}

	@Override
	public void show() {
		canShowRound = false;
		changeVisible(VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					canShowRound = true;
					postInvalidate();
				} catch (Exception e) {
					SDUtil.writeLog(e);
				}
			}
		}).start();
	}

	@Override
	public void close() {
		try {
			// The sleep runs on the caller's thread, and the 100% state stays on screen for half a
			// second before the view is hidden.
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		changeVisible(GONE);
	}

	public void changeVisible(final int visible){
		handler.post(new Runnable() {
			@Override
			public void run() {
				BuildingProgressRound.this.setVisibility(visible);
			}
		});
	}
}
