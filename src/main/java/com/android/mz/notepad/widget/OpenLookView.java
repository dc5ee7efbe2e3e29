/*
 * Hint image. show posts it visible and, after three seconds, hides it and starts the menu-link
 * button's shake if it is still not GONE. hide posts GONE through the same handler.
 */
package com.android.mz.notepad.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.mz.notepad.EditNoteActivity;

public class OpenLookView extends ImageView {
	public EditNoteActivity context;
	public Handler handler;
	public boolean isShowed = false;

	public OpenLookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (EditNoteActivity) context;
		handler = new Handler();
	}

	public void show() {
		isShowed = true;
		handler.post(new Runnable() {
			public void run() {
				setVisibility(View.VISIBLE);
			}
		});
		handler.postDelayed(new Runnable() {
			public void run() {
				// If the menu-link button hid the hint during the three seconds, this check fails
				// and no shake starts.
				if (getVisibility() != View.GONE) {
					hide();
					context.btnMenuLink.shake.doShakeLink();
				}
			}
		}, 3000);
	}
	
	public void hide() {
		handler.post(new Runnable() {
			public void run() {
				setVisibility(View.GONE);
			}
		});
	}
}
