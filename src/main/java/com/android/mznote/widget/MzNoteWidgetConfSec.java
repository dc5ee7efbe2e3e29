/*
 * Note picker that reuses the widget home layout but handles no widget id. When the picked note
 * folder holds a WIDGET2.png, its folder name is saved through SaveWidgetAnim and a broadcast with
 * the WidgetAnimList.ExtendReceiver action is sent. The activity then closes after a short delay
 * without setting a result.
 */
package com.android.mznote.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.android.mz.notepad.common.Note;
import com.android.mznote.R;
import com.android.mznote.data.DataDeal;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.view.ViewWidget;

import java.io.File;

public class MzNoteWidgetConfSec extends Activity implements IWidgetNot {
	private final static int CLICK_TIME = 200;

	private WidgetNoteListScroll mNoteList = null;
	private DataDeal mDataDeal = null;
	private Handler mHandler = new Handler();
	/**
	 * Once set, dispatchTouchEvent drops all touches, so only the first pick counts.
	 */
	private boolean mIsChoice = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_widget_home);
		RecordTrack.d("MzNoteWidgetConf onCreate");

		mDataDeal = new DataDeal(getApplicationContext());

		mNoteList = (WidgetNoteListScroll) findViewById(R.id.widget_noteslist_scroll);
		mNoteList.SetActivityCallback(this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mIsChoice ? true : super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void OnClick(Note note) {
		mIsChoice = true;

		if (note == null) {
			ViewWidget.toast(this, getResources().getString(R.string.widget_blank));
			setResult(RESULT_CANCELED);
			finish();

		} else {
			// A note without WIDGET2.png changes nothing; the screen just closes.
			File anim2File = new File(note.noteFolder, "WIDGET2.png");	
			if (anim2File.exists()) {
				mDataDeal.SaveWidgetAnim(note.noteFolder.getName());
				Intent intent = new Intent("com.android.mznote.widget.WidgetAnimList.ExtendReceiver");  
				sendBroadcast(intent);
			}
			
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, CLICK_TIME);
		}
	}
}
