/*
 * Bottom-menu button that also serves as the target of the open-look hint. Touch down stops any
 * running shake, destroys the hint's idle timer and hides OpenLookView. Only a real up opens the
 * bottom menu, so a cancelled press does not. Shake runs up to five rounds ten seconds apart on a
 * background thread. In each round it flashes the background between two drawables through the UI
 * handler.
 */
package com.android.mz.notepad.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mznote.R;

public class BtnMenuLink extends Button {
	public EditNoteActivity context;
    /**
     * Updated at the start of every shake round, so it holds the time of the latest nudge.
     */
    public long	lastShake		= System.currentTimeMillis();
    public final Shake shake = new Shake();
    Handler handler;
	public BtnMenuLink(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (EditNoteActivity) context;
		handler = new Handler();
		
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					shake.stop = true;
					OpenLookViewControl.destroy(BtnMenuLink.this.context.control.openLookViewControl);

					OpenLookView openLookView = (OpenLookView) BtnMenuLink.this.context.findViewById(R.id.openLookView);
					openLookView.hide();

					setBackgroundResource(R.drawable.menu_link_jump);
				} else if (event.getAction() == MotionEvent.ACTION_UP  || event.getAction() == MotionEvent.ACTION_CANCEL) {
					setBackgroundResource(R.drawable.menu_link);
					if (event.getAction() == MotionEvent.ACTION_UP)
						BtnMenuLink.this.context.nhandlerHW.openBottonMenu();
				}
				return true;
			}
		});
	}
    
	/**
	 * stop is read by the shake thread between rounds, so setting it ends the loop before the next
	 * round rather than interrupting the current one.
	 */
	class Shake{
		public boolean stop = false;
		/**
		 * Each call clears stop and starts a new thread, so two calls without a touch in between
		 * run two loops at once.
		 */
		public void doShakeLink() {
			stop = false;
			new Thread(new Runnable() {
				public void run() {
					for (int i = 0; i < 5; i++) {
						if(stop)
							break;
						shakeLink();
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
						}
					}
				}
			}).start();
		}
		
		/**
		 * All four changes are posted at once with offsets of 0, 250, 500 and 1000 ms. The button
		 * therefore ends on the normal drawable one second after the round starts.
		 */
		private void shakeLink() {
			lastShake = System.currentTimeMillis();
			changeBG(R.drawable.menu_link_jump, 0);
			changeBG(R.drawable.menu_link, 250);
			changeBG(R.drawable.menu_link_jump, 500);
			changeBG(R.drawable.menu_link, 1000);
		}

		private void changeBG(final int id, int delay) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					BtnMenuLink.this.setBackgroundResource(id);
					postInvalidate();
				}
			}, delay);
		}
		
	}
}
