/*
 * A horizontal LinearLayout that fills itself with one child per ScrollAdapter entry. init builds
 * an adapter with five bottom-bar icons at positions 0 to 4, attaches it to the layout found as
 * R.id.scroll_layout, and returns it for the activity to keep.
 */
package com.android.mz.notepad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mznote.R;

public class ScrollLayout extends LinearLayout {


    Context context;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setAdapter(ScrollAdapter adapter) {
        // Every child gets a fifth of the screen width and 53 dp of height, whatever width
        // ScrollButton computes for itself.
        int width = EditNoteActivity.screenW / 5;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // getView gets no convertView and no parent, so each position builds a fresh view.
            View v = adapter.getView(i, null, null);
            setOrientation(LinearLayout.HORIZONTAL);
            addView(v, new LinearLayout.LayoutParams(width,(int)ControlCore.dip2px(53, context.getResources())));
        }
    }

    public ScrollAdapter init(EditNoteActivity context) {
    	ScrollLayout sl=(ScrollLayout) findViewById(R.id.scroll_layout);
    	 ScrollAdapter scrollAdapter = new ScrollAdapter(context);
         scrollAdapter.addObject(0, R.drawable.retransmission);
         scrollAdapter.addObject(1, R.drawable.insert_img);
         scrollAdapter.addObject(2, R.drawable.hand_write);
         scrollAdapter.addObject(3, R.drawable.hand_write_quick);
         scrollAdapter.addObject(4, R.drawable.keyboard_down);
         sl.setAdapter(scrollAdapter);
         return scrollAdapter;
	}

}
