/*
 * Wraps the shared NNoteHelper instance for the note screens. It reads the note list, renders one
 * note as a bitmap of a requested size, and deletes a note. Each call uses the context stored at
 * construction.
 */
package com.android.mznote.protocol;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.mz.notepad.common.NNoteHelper;
import com.android.mz.notepad.common.Note;
import com.android.mznote.tool.RecordTrack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NotesDbInteractive 
{
	// note helper db
	private NNoteHelper mNoteHelper = null;
	// context 
	private Context mContext = null;
	
	public NotesDbInteractive(Context context)
	{
		mContext = context;
		// singleton helper
		mNoteHelper = NNoteHelper.getInstance();
	}
	
	// query all the notes from db
	public List<Note> GetTable(boolean IsNeedQuery)
	{
		List<Note> list;
		try
		{
			list = mNoteHelper.getNotes(mContext, IsNeedQuery);
		}
		catch (IOException e)
		{
			// query database failed
			RecordTrack.d("GetTable catch=" + e.getMessage());
			// A failed query yields an empty list, so the caller sees no notes rather than an
			// exception.
			list = new ArrayList<Note>();
		}
		
		return list;
	}
	
	public Bitmap GetOne(Note key, int sizeW, int sizeH)
	{
		Bitmap bm = null;
		NNoteHelper.DrawNoteResult result = mNoteHelper.drawNote(mContext.getResources(), key, sizeW ,sizeH);
		// Only result code 0 counts as success; any other code returns null and the caller must
		// handle the missing bitmap.
		if (result.code == 0)
		{
			bm = result.bm;
		}
		return bm;
	}
	
	// del one from db
	public void CancelOne(Note cancelNote)
	{
		mNoteHelper.deleteNote(cancelNote);
	}
}
