/*
 * Buffers NoteHabitPara records in one shared instance handed out by GetInstance and writes them
 * to storage as a single JSON string through MzFile.
 */
package com.android.mznote.upload;

import android.content.Context;

import com.android.mznote.tool.JsonUtils;
import com.android.mznote.tool.MzFile;
import com.android.mznote.tool.RecordTrack;

import java.util.ArrayList;

public class CollectInfo {
	private Context mContext = null; 
	private MzFile mFile = null;
	public CollectInfo(Context context) {
		mContext = context;		
		mListNotes  = new ArrayList<NoteHabitPara>();
		mFile = new MzFile(mContext);
	}
	private ArrayList<NoteHabitPara> mListNotes = null;
	private int mLength = 0;
	private static CollectInfo mCollectInfo = null;
	public static CollectInfo GetInstance(Context context) {
		if (mCollectInfo == null) {
			mCollectInfo = new CollectInfo(context);
		}
		return mCollectInfo;
	}
	
	public void AddInfo(NoteHabitPara noteHabit) {
		mListNotes.add(noteHabit);
		mLength += noteHabit.GetLength();
		// Sizes come from GetLength, an estimate of each record's JSON text; four records of 400
		// reach 1600 and flush at once.
		if (mLength > 1500) {
			End();
		}			
	}
		
	public void End() {
		if (mCollectInfo != null) {
			String json  = JsonUtils.CreateJSONObject(mListNotes);	
			RecordTrack.d("json="  + json);
			mFile.SaveContent(json, String.valueOf(System.currentTimeMillis()));
			// Clearing the static reference makes the next GetInstance build a fresh buffer; the
			// saved content is named by the current time in milliseconds.
			mCollectInfo = null;
			mListNotes = null;
			mLength = 0;
		}
		
	}
}
