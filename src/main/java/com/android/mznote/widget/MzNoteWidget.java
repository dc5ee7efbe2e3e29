/*
 * Redraws each home-screen note widget from stored settings. For every widget id, onUpdate looks
 * up the saved note folder name and background index through DataDeal. It then builds a
 * RemoteViews that shows the folder's WIDGET.png preview and opens the note in EditNoteActivity on
 * click. A missing folder turns the widget into a cancelled notice with no click, and a widget
 * with no saved note shows text and opens MzNote. onDeleted only logs the removed ids.
 */
package com.android.mznote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.Note;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.MzNote;
import com.android.mznote.R;
import com.android.mznote.cloud.protocol.CloudUUID;
import com.android.mznote.data.DataDeal;
import com.android.mznote.tool.RecordTrack;

import java.io.File;

public class MzNoteWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		int num = appWidgetIds.length;
		DataDeal dataDeal = new DataDeal(context);

		for (int i = 0; i < num; i++) {
			int appWidgetId = appWidgetIds[i];
			RecordTrack.d("appWidgetId:"+appWidgetId+" onUpdate!");

			Intent intent = null;
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_note);
			// The key is the prefix plus the id, so widget 42 reads "widget_note_42"; a null
			// result is handled as a widget with no chosen note.
			String noteName = dataDeal.GetWidgetID(MzNoteWidgetConf.WIDGET_NOTE + appWidgetId);

			if (noteName != null) {
				File note2File = new File(SDUtil.getNotePath(), noteName);
				if (note2File.exists()) {
					// Folders named with a bare UUID are renamed with a "_0" suffix
					if (noteName.length() == CloudUUID.LENGTH)
					{
						File renamed = new File(SDUtil.getNotePath(), noteName+"_0");
						note2File.renameTo(renamed);
						// The stored name and the reverse mapping are rewritten to the new folder
						// name so later updates find the moved folder.
						dataDeal.SaveWidgetID(MzNoteWidgetConf.WIDGET_NOTE + appWidgetId, noteName+"_0");
						dataDeal.UpdateWidgetName(noteName, noteName+"_0");
						
						note2File = renamed;
					}
					// WIDGET.png inside the note folder is the preview; the bundled widget_pic is
					// shown when it is absent.
					File noteFile = new File(note2File, "WIDGET.png");
					if (noteFile.exists()) {
						Bitmap bm = BitmapFactory.decodeFile(noteFile.getPath());
						remoteViews.setImageViewBitmap(R.id.widget_img, bm);
					} else {
						remoteViews.setImageViewResource(R.id.widget_img, R.drawable.widget_pic);
					}
					remoteViews.setViewVisibility(R.id.widget_img, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_text, View.GONE);
					intent = new Intent(context, EditNoteActivity.class);
					Note noteItem = new Note(note2File);
					intent.putExtra("Note", noteItem);
				} else {
					// The click target is hidden and intent stays null, so no click handler is
					// attached for a note whose folder is gone.
					remoteViews.setViewVisibility(R.id.widget_click, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_img, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_text, View.VISIBLE);
					remoteViews.setTextViewText(R.id.widget_text, context.getString(R.string.widget_cancel));
				}

				int bgID = dataDeal.GetWidgetBg(MzNoteWidgetConf.WIDGET_BG + appWidgetId);
				// Values below the table length are indexes into WidgetBg, as MzNoteWidgetConf
				// saves them.
				if (bgID < MzNoteWidgetConf.WidgetBg.length) {
					bgID = MzNoteWidgetConf.WidgetBg[bgID];
				} else {
					// Older versions stored the drawable resource id itself
					bgID -=2130837662;
					// After the subtraction, only 0 to 3 select a table entry; any other value
					// falls back to the first background.
					if (bgID >=0 && bgID <= 3) {
						bgID = MzNoteWidgetConf.WidgetBg[bgID];
					} else {
						bgID = MzNoteWidgetConf.WidgetBg[0];
					}
					
				}
				remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", bgID);

			} else {
				remoteViews.setViewVisibility(R.id.widget_img, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_text, View.VISIBLE);
				intent = new Intent(context, MzNote.class);
			}
			if (intent != null) {
				// Extras do not make intents distinct, so the id in the action keeps each widget's
				// PendingIntent separate; otherwise FLAG_UPDATE_CURRENT with request code 0 would
				// overwrite the other widgets' note.
				intent.setAction(String.valueOf(appWidgetId));
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widget_click, pendingIntent);
			}

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}

	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		int num = appWidgetIds.length;
		
		for (int i = 0; i < num; i++) {
			int appWidgetId = appWidgetIds[i];

			RecordTrack.d("appWidgetId:"+appWidgetId+" onDeleted!");
		}
	}
}
