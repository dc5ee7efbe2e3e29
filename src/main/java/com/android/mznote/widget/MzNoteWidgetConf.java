/*
 * Configuration screen shown when a note widget is added. onCreate reads the widget id from the
 * launching intent and finishes at once when the id is missing or NotesDbInteractive returns no
 * notes. Otherwise it registers itself with the note list as the IWidgetNot callback. OnClick
 * picks a rotating background and draws the widget. It then records the note and background under
 * the widget id in DataDeal so MzNoteWidget can redraw it, and closes after a short delay.
 */
package com.android.mznote.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.Note;
import com.android.mznote.R;
import com.android.mznote.data.DataDeal;
import com.android.mznote.protocol.NotesDbInteractive;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.view.ViewWidget;

import java.io.File;
import java.util.List;

public class MzNoteWidgetConf extends Activity implements IWidgetNot {
	/**
	 * Delay in milliseconds between a pick and closing, passed to postDelayed.
	 */
	private final static int CLICK_TIME = 200;

	/**
	 * Prefixes joined with the widget id to form DataDeal keys; MzNoteWidget builds the same keys.
	 */
	public final static String WIDGET_NOTE = "widget_note_";
	public final static String WIDGET_BG = "widget_bg_";

	/**
	 * The saved background is an index into this table, not the drawable id.
	 */
	public final static int[] WidgetBg = { 
		R.drawable.widget_bg_blue, 
		R.drawable.widget_bg_green, 
		R.drawable.widget_bg_violet, 
		R.drawable.widget_bg_yello  
	};

	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private WidgetNoteListScroll mNoteList = null;
	private DataDeal mDataDeal = null;
	private Handler mHandler = new Handler();
	/**
	 * Set on the first pick; from then on dispatchTouchEvent swallows every touch, so a second
	 * pick cannot run while the delayed finish is pending.
	 */
	private boolean mIsChoice = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_widget_home);
		RecordTrack.d("MzNoteWidgetConf onCreate");

		mDataDeal = new DataDeal(getApplicationContext());

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Without a widget id there is nothing to configure.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		boolean isfinish = false;
		NotesDbInteractive interactive = new NotesDbInteractive(this);
		List<Note> notes = interactive.GetTable(true);
		if (notes == null) {
			isfinish = true;
		} else if (notes.size() == 0) {
			isfinish = true;
		}

		// RESULT_OK is returned even with no notes, so the host keeps the widget although no note
		// is saved for it.
		if (isfinish) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		} else {
			mNoteList = (WidgetNoteListScroll) findViewById(R.id.widget_noteslist_scroll);
			mNoteList.SetActivityCallback(this);
		}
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
			// Backgrounds rotate with one counter across all widgets: a count of 5 gives 5 % 4 =
			// 1, the green background, and the count is saved as 6 below.
			int num = mDataDeal.GetWidgetNum();
			int bg = WidgetBg[num % WidgetBg.length];
			mDataDeal.SaveWidgetBg(WIDGET_BG + mAppWidgetId, num % WidgetBg.length);
			
			RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_widget_note);
			remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", bg);
			File noteFile = new File(note.noteFolder, "WIDGET.png");
			if (noteFile.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(noteFile.getPath());
				remoteViews.setImageViewBitmap(R.id.widget_img, bm);
			} else {
				remoteViews.setImageViewResource(R.id.widget_img, R.drawable.widget_pic);
			}
			remoteViews.setViewVisibility(R.id.widget_img, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.widget_text, View.GONE);

			// Both directions are saved: folder name to widget id, and widget key to folder name,
			// which MzNoteWidget reads and UpdateWidgetName rewrites on rename.
			mDataDeal.SaveWidgetName(note.noteFolder.getName(), mAppWidgetId);
			mDataDeal.SaveWidgetID(WIDGET_NOTE + mAppWidgetId, note.noteFolder.getName()); 
			
			Intent intent = new Intent(this, EditNoteActivity.class);
			intent.putExtra("Note", note);
			// As in MzNoteWidget, the id in the action keeps each widget's PendingIntent separate.
			intent.setAction(String.valueOf(mAppWidgetId));
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget_click, pendingIntent);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			appWidgetManager.updateAppWidget(mAppWidgetId, remoteViews);

			mDataDeal.SaveWidgetNum(num+1);
			// The result is set only when the delay ends, and it carries the widget id so the host
			// keeps the widget.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
					setResult(RESULT_OK, resultValue);
					finish();
				}
			}, CLICK_TIME);
		}
	}
}
