/*
 * Defines the message codes and payload objects that pass between the note-list handlers. UI_MSG
 * codes are requests and THREAD_MSG codes are results. The payload classes are non-static inner
 * classes, so they are created through a ProtocolMessage instance with instance.new.
 */
package com.android.mznote.protocol;

import java.util.ArrayList;

public class ProtocolMessage 
{
	public class FREE_UI_MSG_OBJ
	{
		/**
		 * Positions whose images the UI should release.
		 */
		public ArrayList<Integer> mList = null;
		public FREE_UI_MSG_OBJ(ArrayList<Integer> list)
		{
			this.mList = list;
		}
	}
	
	public class REFRESH_UI_MSG_OBJ
	{
		/**
		 * First UI position to fill with images; mUiNum is how many follow it.
		 */
		public int mUiPos;
		public int mUiNum;
		public REFRESH_UI_MSG_OBJ(int pos, int num)
		{
			mUiPos = pos;
			mUiNum = num;
		}
	}
	
	public class LOAD_MSG_OBJ
	{
		/**
		 * mOwnPos is the position the request comes from, and mLoadPos with mLoadNum give the
		 * range to load.
		 */
		public int mOwnPos;
		public int mLoadPos;
		public int mLoadNum;
		public LOAD_MSG_OBJ(int ownPos, int loadPos, int loadnum)
		{
			mOwnPos = ownPos;
			mLoadPos = loadPos;
			mLoadNum = loadnum;
		}
	}
	
	public class CANCEL_MSG_OBJ
	{
		/**
		 * Position of the note to cancel; the two flags are passed through to the cache unread
		 * here.
		 */
		public int mCancelPos;
		public boolean mMutiAdSwap = false;
		public boolean mMutiEnd = false;
		public CANCEL_MSG_OBJ(int cancelPos, boolean mutiAdSwap, boolean mutiEnd)
		{
			mCancelPos = cancelPos;
			mMutiAdSwap = mutiAdSwap;
			mMutiEnd = mutiEnd;
		}
	}
	
	/**
	 * Codes 0 to 5 go to the thread handler; 100 and 101 are touch events handled by the UI
	 * handler.
	 */
	public class UI_MSG 
	{
		public static final int INIT_NOTES = 0;
		public static final int LOAD_IMAGES = 1;
		public static final int CANCEL_NOTE = 3;
		public static final int REFRESH_NOTES = 4;
		public static final int INIT_ONE_NOTE = 5;
		public static final int TOUCH_UP_SLIDE = 100;
		public static final int TOUCH_DOWN = 101;
	}
	
	/**
	 * Failure codes are negative and success codes positive.
	 */
	public class THREAD_MSG
	{
		public static final int INIT_NOTES_FAIL = -1;
		public static final int LOAD_IMAGES_FAIL = -2;
		public static final int FREE_IMAGES = -3;
		public static final int INIT_NOTES_OK = 1;
		public static final int LOAD_IMAGES_OK = 2;
		public static final int CANCEL_NOTE_OK = 4;
		public static final int INIT_ONE_NOTE_OK = 5;
	}

}
