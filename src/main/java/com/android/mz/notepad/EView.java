/*
 * A full-screen view that hands its drawing and touch input to the ControlCore of the
 * EditNoteActivity that owns it, and keeps the last constructed instance in the static eView.
 */
package com.android.mz.notepad;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.mz.notepad.note_edit.model.touch.MyPoint;

public class EView extends View {
	private EditNoteActivity context;
	public Handler handler;
	int invaCount=0;
	public static EView eView;
	public MyPoint lastPoint;	
	@Override
	protected void onDraw(Canvas canvas) {
		if(context.control!=null)
		{
			// The drawing flag is true only while ControlCore.draw runs on this canvas.
			context.control.drawing=true;
			context.control.draw(canvas);
			context.control.drawing=false;
		}
	}

	public EView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (EditNoteActivity)context;
		handler = new Handler();
		eView = this;
	}

	public EView(Context context) {
		super(context);
		eView = this;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		// The raw action is compared, so a second finger's pointer-down or pointer-up carries
		// index bits, matches no case and returns false.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				context.control.touchEvent(event);
				flag =  true;
				break;
		}
		return flag;
	}


}
