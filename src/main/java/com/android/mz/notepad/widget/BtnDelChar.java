/*
 * Delete-character button that auto-repeats. Touch down deletes one character at once and starts a
 * Timer that deletes again after 700 ms, then every 100 ms. Up or cancel stops the timer and
 * restores the normal background. The repeated deletions run on the Timer's own thread, not the UI
 * thread.
 */
package com.android.mz.notepad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 删除字符按钮<br/>
 * 长按持续删除字符
 * 
 */
public class BtnDelChar extends ImageButton {

	public EditNoteActivity context;
	public Timer timer;

	public BtnDelChar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (EditNoteActivity) context;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				context.control.page.delChar();

				// A new Timer is created on every down, so the one created here is what up or
				// cancel must stop.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						context.control.page.delChar();
					}
				}, 700, 100);

				setBackgroundResource(R.drawable.del_down);
				postInvalidate();
			}else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// The null check covers an up or cancel that arrives without a preceding down.
				if(timer != null){
					timer.cancel();
					timer.purge();
					timer = null;
				}

				setBackgroundResource(R.drawable.del_up);
				postInvalidate();
			}
		}catch(Exception e){
			SDUtil.writeLog(e);
		}
		// Returning true for every event keeps this view receiving the rest of the gesture,
		// including the up that stops repeating.
		return true;
	}

}
