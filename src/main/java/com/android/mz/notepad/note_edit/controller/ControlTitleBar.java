/*
 * Draws the 47dp title bar background across the screen width with an OK button at its top right.
 * It turns a press and release on that button into a call to editFinish on a new thread. Both
 * touch handling and the pressed image depend on btnOk.okDown, which the press sets and the
 * release clears.
 */
package com.android.mz.notepad.note_edit.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.R;

public class ControlTitleBar {
	public ControlCore core;
	public int height;
	public Bitmap bg;
	public BtnOk btnOk;
	public Bitmap okImg,okDImg;
	
	public ControlTitleBar(ControlCore _core){
		core=_core;
		height=(int)core.dip2px(47);
		btnOk=new BtnOk(core);
		bg=GraphUtil.bitmapZoom(core.context.getResources(),
				R.drawable.title,
				EditNoteActivity.screenW,
				height, Bitmap.Config.RGB_565);
	}
	
	public boolean touchEvent(MotionEvent event) {
		// All touches are ignored while the handwriting board's quickIng is set.
		if(!core.handWriteBoard.quickIng){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				if(btnOk.rect.contains((int)event.getX(), (int)event.getY()))
					btnOk.okDown=true;
				else
					btnOk.okDown=false;
			}
			else if(event.getAction()==MotionEvent.ACTION_UP) {
				// A release is consumed whenever the press began on the button, but editFinish
				// runs only if the finger is still inside it.
				if(btnOk.okDown) {
					if(btnOk.rect.contains((int)event.getX(), (int)event.getY()))
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// editFinish runs off the calling thread, and any exception is
									// logged instead of thrown.
									core.context.editFinish();
								} catch (Exception e) {
									SDUtil.writeLog(e);
								}
							}
						}).start();
					btnOk.okDown=false;
					return true;
				}
			}
		}
		return false;
	}
	
	public void draw(Canvas c){
		c.drawBitmap(bg, 0, 0, ControlPage.paint);
		if(btnOk.okDown)
			c.drawBitmap(btnOk.okDImg,btnOk.left,btnOk.top,core.handWriteBoard.paint);
		else
			c.drawBitmap(btnOk.okImg,btnOk.left,btnOk.top,core.handWriteBoard.paint);
	}
	
	public class BtnOk {
		public ControlCore core;
		public Rect rect;
		public boolean okDown=false;
		public Bitmap okImg,okDImg;
		public int left,top;
		
		public BtnOk(ControlCore core){
			int h=(int)core.dip2px(41);
			int w=(int)core.dip2px(43);
			okImg=GraphUtil.bitmapZoom(core.context.getResources(),
					R.drawable.title_ok,
					w,
					h);
			okDImg=GraphUtil.bitmapZoom(core.context.getResources(),
					R.drawable.title_ok_down,
					w,
					h);
			// The 43x41dp button sits 4dp from the right and top edges, and rect holds the same
			// bounds for hit tests.
			left=(int)(EditNoteActivity.screenW-core.dip2px(4)-w);
			top=(int)core.dip2px(4);
			rect=new Rect(left, top, left+w, top+h);
		}
	}

}
