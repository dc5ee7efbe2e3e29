/*
 * Layout that records finger strokes and draws them over its children. Move events append points
 * to the last segment. Up and cancel start a new empty segment, so the next move begins a separate
 * stroke. onDraw draws each segment of at least three points as joined lines with a dot at each
 * joint, using the handwriting board's paint.
 */
package com.android.mz.notepad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.note_edit.model.touch.LineSegment;
import com.android.mz.notepad.note_edit.model.touch.MyPoint;

import java.util.ArrayList;
import java.util.List;

public class EditNoteTitleLL extends LinearLayout {
	EditNoteActivity context;
	private List<LineSegment> lss = new ArrayList<LineSegment>();

	public EditNoteTitleLL(Context context) {
		super(context);
		this.context = (EditNoteActivity) context;
	}

	public EditNoteTitleLL(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (EditNoteActivity) context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = context.control.handWriteBoard.paint; 
		for (final LineSegment ls : lss) {
			List<MyPoint> ps = ls.getPs();
			// Segments with fewer than three points are skipped, including the empty one added
			// after every up.
			if(ps.size() >= 3){
				MyPoint p2,p1 = ps.get(0);
				// p2 trails p1 by one point. For points A, B, C this draws A–B and B–C, plus dots
				// at A and B.
				for(int i = 1; i < ps.size(); i++){
					p2 = p1;
					p1 = ps.get(i);
					canvas.drawCircle(p2.x, p2.y, paint.getStrokeWidth() / 2, paint);
					canvas.drawLine(p2.x, p2.y, p1.x, p1.y, paint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Down is not handled, so the first move creates the first segment when none exists
			// yet.
			if(lss.size() == 0)
				lss.add(new LineSegment());
			lss.get(lss.size() - 1).addPoint(new MyPoint(event));
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			lss.add(new LineSegment());
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			lss.add(new LineSegment());
		}
		postInvalidate();
		return true;
	}

}
