/*
 * First-run overlay. The constructor looks for FIRST_ENTER in the "notepad" preferences. If the
 * key is absent, it writes the key and leaves the overlay visible. If present, the overlay is
 * hidden at once, so it appears only on the first launch. onDraw dims the whole screen and draws
 * an icon near the bottom right with a caption bitmap above it. Any touch hides it.
 */
package com.android.mz.notepad.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.utils.GraphUtil;
import com.android.mznote.R;

public class QuickRemind extends ImageView {
	EditNoteActivity context;
	public Rect iconRect = new Rect();
	public QuickRemind(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (EditNoteActivity) context;
		SharedPreferences sp = context.getSharedPreferences("notepad", Context.MODE_PRIVATE);
		if (!sp.contains("FIRST_ENTER")) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("FIRST_ENTER", false);
			editor.commit();
		}else{
			setVisibility(GONE);
		}
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		// 背景
		Paint paintBG = new Paint();
		paintBG.setColor(Color.BLACK);
		paintBG.setAlpha(200);
		canvas.drawRect(0, 0, EditNoteActivity.screenW, EditNoteActivity.screenH, paintBG);
		
		Bitmap bm = GraphUtil.bitmapZoom(context.getResources(), R.drawable.quick_remind_icon, EditNoteActivity.screenW / 5, context.control.dip2px(53));
		iconRect = new Rect();
		// The icon's left edge sits two icon widths from the right edge, which leaves one icon
		// width of margin to its right. iconRect is kept so onTouchEvent can hit-test it.
		iconRect.left = EditNoteActivity.screenW - bm.getWidth() * 2;
		iconRect.top = getHeight() - bm.getHeight();
		iconRect.right = iconRect.left + bm.getWidth();
		iconRect.bottom = iconRect.top + bm.getHeight();
		canvas.drawBitmap(bm, iconRect.left, iconRect.top, new Paint());

		Bitmap charBm = GraphUtil.bitmapZoom(context.getResources(), R.drawable.quick_remind, context.control.dip2px(157), context.control.dip2px(77));
		// The caption is placed 27 dp from the right edge and 12 dp above the icon's top.
		canvas.drawBitmap(charBm, getWidth() - charBm.getWidth() - context.control.dip2px(27), getHeight() - bm.getHeight() - charBm.getHeight() - +context.control.dip2px(12), new Paint());

		bm.recycle();
		charBm.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setVisibility(GONE);
		// A touch inside the icon returns false, leaving the event unconsumed so views beneath can
		// receive it. Touches elsewhere are consumed.
		return !iconRect.contains((int) event.getX(), (int) event.getY());
	}
}
