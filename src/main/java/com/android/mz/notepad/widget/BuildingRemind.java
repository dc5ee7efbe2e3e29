/*
 * Spinning busy overlay. open shows the view and starts a Timer that requests a redraw every 70
 * ms. Each onDraw rotates the bitmap a further 10°. After canClose is called, the timer task keeps
 * spinning until the thread pool is null or no longer open. It then calls close, which cancels the
 * timer, runs the callback, toasts the conclusion and hides the view. open must come before
 * canClose, because open resets canClose to false.
 */
package com.android.mz.notepad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.common.utils.MyThreadPool;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.R;

import java.util.Timer;
import java.util.TimerTask;

public class BuildingRemind extends ImageView {

	EditNoteActivity context;
	int curDegree;
	Handler handler;
	public BuildingRemindCallback callback;
	public MyThreadPool threadPool;
	public String conclusion;
	Timer timer = new Timer();

	public boolean canClose = false;

	public BuildingRemind(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (EditNoteActivity) context;
		handler = new Handler();
	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		// 透明背景
		canvas.drawColor(Color.argb(5, 0, 0, 0));

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.building);

		// The angle runs 10, 20 … 360. Once it reaches 360 it is reset and incremented, so the
		// next frame is 10 again.
		if (curDegree >= 360)
			curDegree = 0;
		curDegree += 10;

		if (curDegree != 0)
			bitmap = GraphUtil.degreeBitmap(bitmap, curDegree);

		// The rotated bitmap can be larger than the source, so it is centred by its own current
		// size.
		float left = (float) EditNoteActivity.screenW / 2 - bitmap.getWidth() / 2f;
		float top = (float) EditNoteActivity.screenH / 2 - bitmap.getHeight() / 2f;
		canvas.drawBitmap(bitmap, left, top, new Paint());

		bitmap.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void open(String conclusion) {
		this.conclusion = conclusion;
		canClose = false;
		// Each open creates a fresh Timer, so close cancels only the one from the latest open.
		timer = new Timer();
		handler.post(new Runnable() {
			@Override
			public void run() {
				setVisibility(VISIBLE);
				requestLayout();
			}
		});
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (canClose) {
					if(threadPool == null || !threadPool.isOpen){
						close();
						cancel();
					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								postInvalidate();
							}
						});
					}
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							postInvalidate();
						}
					});
				}
			}
		}, 0, 70);
	}

	/**
	 * It is usually reached from the timer thread, so the visibility change is posted to the
	 * handler. The callback and the toast run on the calling thread.
	 */
	public void close() {
		timer.cancel();
		if (callback != null)
			callback.callBack();
		if (conclusion != null) {
			context.control.toastText(conclusion);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				setVisibility(GONE);
				requestLayout();
			}
		});
	}

	/**
	 * Only arms closing. The actual close happens on a later timer tick once the pool is finished.
	 */
	public void canClose(BuildingRemindCallback brc, MyThreadPool threadPool) {
		this.threadPool = threadPool;
		callback = brc;
		canClose = true;
		SDUtil.writeLog("canClose");
	}

	public interface BuildingRemindCallback {
		public void callBack();
	}
}
