/*
 * Runs note-list work for the UI on the thread of the looper it is given. Requests arrive as
 * UI_MSG codes through SendProtocol, handleMessage dispatches them to the private methods, and
 * those methods work on the NotesCache and post THREAD_MSG results back through the
 * HomeNoteUiHandler. The cache is built in the constructor and only the private methods called
 * from handleMessage use it, so all cache work here runs one message at a time on that looper's
 * thread.
 */
package com.android.mznote.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.mznote.memory.NotesCache;
import com.android.mznote.protocol.ProtocolMessage.CANCEL_MSG_OBJ;
import com.android.mznote.protocol.ProtocolMessage.FREE_UI_MSG_OBJ;
import com.android.mznote.protocol.ProtocolMessage.LOAD_MSG_OBJ;
import com.android.mznote.protocol.ProtocolMessage.REFRESH_UI_MSG_OBJ;
import com.android.mznote.protocol.ProtocolMessage.THREAD_MSG;
import com.android.mznote.protocol.ProtocolMessage.UI_MSG;
import com.android.mznote.tool.RecordTrack;

import java.util.ArrayList;

public class HomeNoteThreadHandler extends Handler
{
	// ui handler
	private HomeNoteUiHandler mUIhandle = null;
	// notes cache
	private NotesCache mNoteCache = null;
	// ui msg
	private ProtocolMessage protocolMessage = new ProtocolMessage();
	
	// init 
	public HomeNoteThreadHandler(Context context,
								 Looper looper,
								 HomeNoteUiHandler UIhandle)
	{
		// handleMessage runs on the thread of this looper, not on the thread that called
		// SendProtocol.
		super(looper);
		mUIhandle = UIhandle;
		mNoteCache = new NotesCache(context);
	}
	
	// get msg
	@Override
	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
			// init all notes
			case UI_MSG.INIT_NOTES:
				// Both flags travel as ints, and only the value 1 counts as true; for example
				// SendProtocol(INIT_NOTES, 1, 0) cleans the database and passes false as the
				// second flag.
				InitNoteList(msg.arg1 == 1, msg.arg2 == 1);
				break;
				
			// load imgs 
			case UI_MSG.LOAD_IMAGES:
				// A LOAD_IMAGES message must carry a LOAD_MSG_OBJ; a null or different obj makes
				// this cast or the field reads throw on the handler thread.
				LOAD_MSG_OBJ lObj = (LOAD_MSG_OBJ) msg.obj; 
				LoadNoteImages(lObj.mOwnPos, lObj.mLoadPos, lObj.mLoadNum);
				break;
				
			// cancel 
			case UI_MSG.CANCEL_NOTE:
				CancelNote((CANCEL_MSG_OBJ) msg.obj);
				break;
				
			// refresh
			case UI_MSG.REFRESH_NOTES:
				RefreshNotes();
				break;
				
			case UI_MSG.INIT_ONE_NOTE:
				InitOneNote((String) msg.obj);
				break;

			default:
				break;
		}
	}  

	public void SendProtocol(int messageWhat, Object obj)
	{
		Message message = null;
		if (obj == null)
		{
			// With no payload the one-argument obtainMessage is used, so msg.obj stays null; both
			// forms reuse pooled Message objects.
			message = this.obtainMessage(messageWhat);
		}
		else
		{
			message = this.obtainMessage(messageWhat, obj);
		}
		this.sendMessage(message);
	}
	
	public void SendProtocol(int messageWhat, Object obj, int delayMillis)
	{
		Message message = null;
		if (obj == null)
		{
			message = this.obtainMessage(messageWhat);
		}
		else
		{
			message = this.obtainMessage(messageWhat, obj);
		}
		this.sendMessageDelayed(message, delayMillis);
	}

	public void SendProtocol(int messageWhat, int arg1, int arg2)
	{
		// For int-only payloads such as INIT_NOTES, whose flags handleMessage reads back from arg1
		// and arg2.
		Message message = this.obtainMessage(messageWhat, arg1, arg2);
		this.sendMessage(message);
	}
	
	// init all notes
	private void InitNoteList(boolean IsNeedCleanDB, boolean IsHaveImg)
	{
		// init all notes
		if ( mNoteCache.InitAllInfo(IsNeedCleanDB, IsHaveImg) ) 
		{
			// The UI learns the outcome only through this posted message, which is handled later
			// on the UI handler's thread.
			mUIhandle.SendProtocol(THREAD_MSG.INIT_NOTES_OK, null);
		}
		else
		{
			mUIhandle.SendProtocol(THREAD_MSG.INIT_NOTES_FAIL, null);
		}
	}

	// load note's images 
	private void LoadNoteImages(int ownPos, int loadPos, int num)
	{
		RecordTrack.d("ownPos=" + ownPos + " pos=" + loadPos + " num=" +num);
		// The cache answers with either an ArrayList of positions whose images the UI should free,
		// or an Integer count of loaded images; any other result, null included, sends nothing
		// back.
		Object obj = mNoteCache.ManageImagesCache(ownPos, loadPos, num);
		if (obj instanceof ArrayList)
		{
			// The payload classes are non-static inner classes of ProtocolMessage, so they need
			// the protocolMessage instance to be created.
			FREE_UI_MSG_OBJ msgObj = protocolMessage.new FREE_UI_MSG_OBJ((ArrayList<Integer>) obj);
			mUIhandle.SendProtocol(THREAD_MSG.FREE_IMAGES, msgObj);
		}
		else if (obj instanceof Integer)
		{
			// The UI reads loadPos as mUiPos and the returned count as mUiNum.
			REFRESH_UI_MSG_OBJ msgObj = protocolMessage.new REFRESH_UI_MSG_OBJ(loadPos, (Integer) obj);
			mUIhandle.SendProtocol(THREAD_MSG.LOAD_IMAGES_OK, msgObj);
		}
	}
	
	// cancel note
	private void CancelNote(CANCEL_MSG_OBJ cancelObj)
	{
		RecordTrack.d("CancelNote=" + cancelObj.mCancelPos);
		mNoteCache.Cancel(cancelObj);
		// CANCEL_NOTE_OK is posted after Cancel returns, whatever Cancel did.
		mUIhandle.SendProtocol(THREAD_MSG.CANCEL_NOTE_OK, null); 
	}
	
	// refresh notes
	private void RefreshNotes()  
	{
		RecordTrack.d("RefreshNotes");
		// Buffers are freed before the reload so the list is rebuilt from scratch; the reload
		// keeps the database (false) and sets the second flag to true.
		mNoteCache.FreeAllNotesBuff();
		InitNoteList(false, true);
	}
	
	private void InitOneNote(String note)
	{
		int page = mNoteCache.InitOneNote(note);
		// The page index goes in arg1; this code is 5, the same value the UI handler matches as
		// UI_MSG.INIT_ONE_NOTE.
		mUIhandle.SendProtocol(THREAD_MSG.INIT_ONE_NOTE_OK, page, 0);
	}
}
