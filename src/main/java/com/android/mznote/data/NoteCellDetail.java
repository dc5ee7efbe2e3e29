/*
 * Holds one list cell: either a note with its day, time and image key, or an ad placeholder; the
 * image and error fields start empty and are set later.
 */
package com.android.mznote.data;

import android.graphics.Bitmap;

import com.android.mz.notepad.common.Note;

public class NoteCellDetail {

	public String mDay = null;
	public String mTime = null;
	public String mImgKey = null;
	public Bitmap mImage = null;
	public boolean mImageError = false;
	public Note mNote = null;
	public boolean mIsAd = false;

	public NoteCellDetail(String Day, String Time, String ImgKey, Note note) {

		mDay = Day;
		mTime = Time;
		mImgKey = ImgKey;
		mNote = note;
	}

	/**
	 * Ad cells carry no note, and the empty image key keeps mImgKey non-null.
	 */
	public NoteCellDetail(boolean isAd) {
		mIsAd = isAd;
		mImgKey = "";
	}
}
