/*
 * Receives the worker thread's THREAD_MSG results, plus the TOUCH_UP_SLIDE and TOUCH_DOWN events
 * sent to it directly, on the thread that built it, and turns each into a call on the INotesScroll
 * view. Payloads are unpacked here into plain arguments. Because THREAD_MSG and UI_MSG codes share
 * one switch, the cases it lists must keep distinct values.
 */
package com.android.mznote.protocol;

import android.os.Handler;
import android.os.Message;

import com.android.mznote.protocol.ProtocolMessage.FREE_UI_MSG_OBJ;
import com.android.mznote.protocol.ProtocolMessage.REFRESH_UI_MSG_OBJ;
import com.android.mznote.protocol.ProtocolMessage.THREAD_MSG;
import com.android.mznote.protocol.ProtocolMessage.UI_MSG;

public class HomeNoteUiHandler extends Handler
{
	private INotesScroll noteScrollView = null;
	
	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
	 * built on a thread that has one, and the view callbacks run there.
	 */
	public HomeNoteUiHandler(INotesScroll noteView)
	{
		this.noteScrollView = noteView;
	}
	
	public void SendProtocol(int messageWhat, Object obj)
	{
		Message message = null;
		if (obj != null)
		{
			message = this.obtainMessage(messageWhat, obj);
		}
		else
		{
			message = this.obtainMessage(messageWhat);
		}
		this.sendMessage(message);
	}
	
	public void SendProtocol(int messageWhat, Object obj, int delayMillis)
	{
		Message message = null;
		if (obj != null)
		{
			message = this.obtainMessage(messageWhat, obj);
		}
		else
		{
			message = this.obtainMessage(messageWhat);
		}
		this.sendMessageDelayed(message, delayMillis);
	}
	
	public void SendProtocol(int messageWhat, int arg1, int arg2)
	{
		Message message = this.obtainMessage(messageWhat, arg1, arg2);
		this.sendMessage(message);
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
			case THREAD_MSG.INIT_NOTES_OK:
				// Only the list is built at this point; images come later through LOAD_IMAGES_OK.
				noteScrollView.LoadAllNotesWithoutImg();
				break;
				
			case THREAD_MSG.LOAD_IMAGES_OK:
				REFRESH_UI_MSG_OBJ msgObj = (REFRESH_UI_MSG_OBJ) msg.obj;
				// Loads images for mUiNum notes starting at position mUiPos.
				noteScrollView.LoadNotesImg(msgObj.mUiPos, msgObj.mUiNum);
				break;
				
			case THREAD_MSG.FREE_IMAGES:
				FREE_UI_MSG_OBJ freeUiObj = (FREE_UI_MSG_OBJ) msg.obj; 
				noteScrollView.FreeNotesImg(freeUiObj.mList);
				break;
				
			case THREAD_MSG.CANCEL_NOTE_OK:
				noteScrollView.CancelEnd();
				break;
				
			case THREAD_MSG.INIT_NOTES_FAIL:
				// A failed initialisation shows a blank note instead of the list.
				noteScrollView.LoadBlankNote();
				break;
				
			case UI_MSG.TOUCH_UP_SLIDE:
				noteScrollView.CheckSlide();
				break;
				
			case UI_MSG.TOUCH_DOWN:
				noteScrollView.EnterEditMode();
				break;
				
			case UI_MSG.INIT_ONE_NOTE:
				// arg1 holds the page index returned by the cache's InitOneNote.
				noteScrollView.LoadOneNoteWithoutImg(msg.arg1);
				break;
				
			default:
				break;
		}
	}
}
