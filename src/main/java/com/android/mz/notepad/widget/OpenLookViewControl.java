/*
 * Decides when to show the open-look hint. create counts launches in the "notepad" preferences and
 * returns null once the count has reached five. For that reason the static helpers all accept
 * null. The constructor starts a timer that checks every second. When writing is not in progress,
 * an activity time is set, mayBeStart is true and more than three seconds have passed, the timer
 * shows OpenLookView and stops itself.
 */
package com.android.mz.notepad.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mznote.R;

import java.util.Timer;
import java.util.TimerTask;

public class OpenLookViewControl {
	public boolean isHandWrite = false;
	public boolean mayBeStart = false;
	public Long lastTime;
	/**
	 * A daemon timer, so its thread does not keep the process alive.
	 */
	private Timer timer = new Timer(true);

	public OpenLookViewControl(final EditNoteActivity context) {
		timer.schedule(new TimerTask() {
			public void run() {
				if (isHandWrite)
					return;
				if (lastTime == null)
					return;

				if (mayBeStart)
					if (System.currentTimeMillis() - lastTime > 3000) {
						OpenLookView openLookView = (OpenLookView) context.findViewById(R.id.openLookView);
						openLookView.show();

						// Cancelling from inside its own task is allowed, and after it the hint
						// can show at most once per controller.
						destroy();
					}
			}
		}, 0, 1000);
	}

	/**
	 * Synchronized because it is called from the timer thread and from the UI. The null check
	 * makes a second call do nothing.
	 */
	private synchronized void destroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public static void setIsHandWrite(boolean isHandWrite, OpenLookViewControl openLookViewControl) {
		if (openLookViewControl != null)
			openLookViewControl.isHandWrite = isHandWrite;
	}
	
	/**
	 * Refreshes the idle start time, which restarts the three-second countdown.
	 */
	public static void setLastTime(OpenLookViewControl openLookViewControl, boolean isHandWrite) {
		if (openLookViewControl != null){
			openLookViewControl.lastTime = System.currentTimeMillis();
			openLookViewControl.isHandWrite = isHandWrite;
		}
	}

	public static void setMayBeStart(OpenLookViewControl openLookViewControl, boolean mayBeStart) {
		if (openLookViewControl != null)
			openLookViewControl.mayBeStart = mayBeStart;
	}

	public static OpenLookViewControl create(EditNoteActivity context) {
		SharedPreferences sp = context.getSharedPreferences("notepad", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The stored count goes absent→1, 1→2 … 4→5, and each of those calls returns a controller.
		// When the stored value is already 5, the method returns null, so a controller is created
		// on five calls in total.
		if (!sp.contains("openLook_current_count")) {
			editor.putInt("openLook_current_count", 1);
			editor.commit();
		} else {
			int currentShowCount = sp.getInt("openLook_current_count", 1);
			if (currentShowCount >= 5)// 记录开启次数，只提示前5次
				return null;
			currentShowCount += 1;
			editor.putInt("openLook_current_count", currentShowCount);
			editor.commit();
		}
		return new OpenLookViewControl(context);
	}
	
	public static void destroy(OpenLookViewControl openLookViewControl) {
		if (openLookViewControl != null)
			openLookViewControl.destroy();
	}
}
