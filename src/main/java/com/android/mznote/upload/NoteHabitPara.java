/*
 * Holds one note-usage record: an id, start and stop times, and three string lists that go under
 * the JSON_* keys. It also estimates its JSON length for CollectInfo's flush threshold.
 */
package com.android.mznote.upload;

import java.util.List;

public class NoteHabitPara {
	public static final String JSON_NOTE = "Notes";
	public static final String JSON_NOTE_ID = "id";
	public static final String JSON_NOTE_START = "Start";

	public static final String JSON_NOTE_STOP = "Stop";
	public static final String JSON_NOTE_SYS = "SysIME";
	public static final String JSON_NOTE_HAND = "HandIME";
	public static final String JSON_NOTE_SPEED = "SpeedIME";
	
	/**
	 * Each present field adds its value length plus a fixed overhead for its key and punctuation,
	 * and each list item adds 3; mID starts as an empty string, so it always adds at least 8, and
	 * an id of "0" adds 9.
	 */
	public int GetLength() {
		int length = 0;
		if (mID != null) {
			length += (8 + mID.length());
		}
		
		if (mStartTime != null) {
			length += (11 + mStartTime.length());
		}
		
		if (mStopTime != null) {
			length += (10 + mStopTime.length());
		}
		
		if (mSystemIME != null) {
			for (String info: mSystemIME) {
				length += (3 + info.length());
			}
			length += 15;
		}
		
		if (mHandIME != null) {
			for (String info: mHandIME) {
				length += (3 + info.length());
			}
			length += 16;
		}
		
		if (mSpeedIME != null) {
			for (String info: mSpeedIME) {
				length += (3 + info.length());
			}
			length += 14;
		}

		return length;
	}
	
	public String mID =""; 
	public String mStartTime = null;
	public String mStopTime = null;
	public List<String> mSystemIME = null;
	public List<String> mHandIME = null;
	public List<String> mSpeedIME = null;	
	
}
