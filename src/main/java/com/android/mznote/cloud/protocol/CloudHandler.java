/*
 * Drives the cloud service's order queue on the handler's thread. LOAD_DEX_OVER supplies the
 * plug-in path and leads into sign-in; each queued OrderInfo is then re-posted with its mMessageID
 * as the message code, and that code starts the matching worker on a new thread. A MODIFY_DB
 * message carries an optional OrderInfoCB result: it broadcasts the result, calls mDB.delete() and
 * falls through to GOTO_NEXT, which dispatches the next order. The static mViewNote and mCloudNote
 * hold the note being viewed and the note being processed, so an order for a viewed note is
 * retried ten seconds later. The stop messages stop the service and drop the queue.
 */
package com.android.mznote.cloud.protocol;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.MzNote;
import com.android.mznote.R;
import com.android.mznote.cloud.data.OrderInfo;
import com.android.mznote.cloud.data.OrderInfoCB;
import com.android.mznote.cloud.data.OrdersDB;
import com.android.mznote.cloud.func.CreatCatalog;
import com.android.mznote.cloud.func.DeleteAll;
import com.android.mznote.cloud.func.DeleteLocalOne;
import com.android.mznote.cloud.func.DeleteOne;
import com.android.mznote.cloud.func.DownloadAll;
import com.android.mznote.cloud.func.DownloadOne;
import com.android.mznote.cloud.func.DynamicCloudDex;
import com.android.mznote.cloud.func.ReflectInvoke;
import com.android.mznote.cloud.func.SignIn;
import com.android.mznote.cloud.func.UpdateAll;
import com.android.mznote.cloud.func.UpdateOne;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.view.ViewWidget;

public class CloudHandler extends Handler {
	public Service mContext = null;
	/**
	 * LOAD_DEX_OVER must be handled before any message that reads mDexPara.mPath, which is every
	 * case but DELETE_LOCAL_ONE, DELETE_ALL, the queue cases and the stop cases.
	 */
	private DynamicCloudDex.DexPara mDexPara = null;
	private SignIn mSignIn = null;
	/**
	 * Both stop messages set this to null; after that InsertDB ignores orders, DBLength returns 0
	 * and MODIFY_DB ends at its break without dispatching.
	 */
	private OrdersDB mDB = null;
	public static class OperNote {
		public String mNote = null;
		public int mMessageID;
	}
	/**
	 * Set by viewOperNote only for UPDATE_ONE; GOTO_NEXT defers any order whose local name
	 * contains this text.
	 */
	public static OperNote mViewNote = new OperNote();
	/**
	 * Holds the local name of the order most recently dispatched; it is null after MODIFY_DB, when
	 * an order is deferred and after a stop.
	 */
	public static OperNote mCloudNote = new OperNote();
	private final static int DELAY_GOTO_NEXT = 10*1000;
	/**
	 * Cleared when the queue runs empty or auto sync is closed; only setRunFlag sets it again.
	 */
	private boolean mIsRun = true;
	
	public CloudHandler(Service context) { 
		mContext = context;
		mDB = new OrdersDB();;
	}

    public void handleMessage(Message msg) {  
    	super.handleMessage(msg);
    	switch ( msg.what ) {
    	case MessageStruct.LOAD_DEX_OVER:
			mDexPara = (DynamicCloudDex.DexPara)msg.obj;
			RecordTrack.d("LOAD_DEX_OVER:" + mDexPara.mPath);
			// A null path, or a plug-in class that does not load, means the dex did not load, so the
			// service stops. It shows a toast only when SDUtil.volume() fails.
			if ( null == mDexPara.mPath || !ReflectInvoke.getInstance(mContext, mDexPara.mPath).isLoaded() ) {
				if ( !SDUtil.volume() ) {
					ViewWidget.toast(MzNote.mActivityContext, 
						mContext.getResources().getString(R.string.cloud_no_enough));
				}
				sendEmptyMessage(MessageStruct.STOP_SELF_WITH_ERROR);
				return;
			}

    		// NO use break
      	case MessageStruct.SIGN_IN:
    		// SIGN_IN is reached directly, after a successful LOAD_DEX_OVER, or from GOTO_NEXT
    		// when no authorization exists; each time it builds a new SignIn.
    		RecordTrack.d("SIGN_IN");
    		mSignIn = new SignIn(mContext, this, mDexPara.mPath);
    		mSignIn.Start();
    		break;
    	case MessageStruct.UPDATE_ONE:
    	{
    		RecordTrack.d("UPDATE_ONE");
    		// Each worker runs on its own thread so its work stays off the handler's thread;
    		// UPDATE_ONE and DELETE_ONE take the order's local info, while DOWNLOAD_ONE takes its
    		// cloud file info.
    		OrderInfo o = (OrderInfo)msg.obj;
    		UpdateOne us = new UpdateOne(mContext, this, mDexPara.mPath, o.mLocalInfoInfo);
    		Thread tr = new Thread(us);
    		tr.start();
    		break;
    	}
    	case MessageStruct.UPDATE_ALL:
    	{
    		RecordTrack.d("UPDATE_ALL");
    		UpdateAll us = new UpdateAll(mContext, this, mDexPara.mPath);
    		Thread tr = new Thread(us);
    		tr.start();
    		break;
    	}
    	case MessageStruct.DOWNLOAD_ONE:
    	{
    		RecordTrack.d("DOWNLOAD_ONE");
    		OrderInfo o = (OrderInfo)msg.obj;
    		DownloadOne du = new DownloadOne(mContext, this, mDexPara.mPath, o.mCloudFileInfo);
    		Thread tr = new Thread(du);
    		tr.start();
    		break;
    	}
    	case MessageStruct.DOWNLOAD_ALL:
    	{
    		RecordTrack.d("DOWNLOAD_ALL");
    		DownloadAll du = new DownloadAll(mContext, this, mDexPara.mPath);
    		Thread tr = new Thread(du);
    		tr.start();
    		break;
    	}
    	case MessageStruct.DELETE_ONE:
    	{
    		RecordTrack.d("DELETE_ONE");
    		OrderInfo o = (OrderInfo)msg.obj;
    		DeleteOne dd = new DeleteOne(mContext, this, mDexPara.mPath, o.mLocalInfoInfo);
    		Thread tr = new Thread(dd);
    		tr.start();
    		break;
    	}
    	case MessageStruct.DELETE_LOCAL_ONE:
    	{
    		RecordTrack.d("DELETE_LOCAL_ONE");
    		OrderInfo o = (OrderInfo)msg.obj;
    		DeleteLocalOne dd = new DeleteLocalOne(this, o.mLocalInfoInfo);
    		Thread tr = new Thread(dd);
    		tr.start();
    		break;
    	}
    	case MessageStruct.DELETE_ALL:
    	{
    		RecordTrack.d("DELETE_All");
    		DeleteAll dd = new DeleteAll(mContext, this);
    		Thread tr = new Thread(dd);
    		tr.start();
    		break;
    	}
    	case MessageStruct.CREAT_FOLDER:
    	{
    		RecordTrack.d("CREAT_FOLDER");
    		CreatCatalog cc = new CreatCatalog(mContext, this, mDexPara.mPath);
    		Thread tr = new Thread(cc);
    		tr.start();
    		break;
    	}
    	case MessageStruct.MODIFY_DB:
    	{
    		RecordTrack.d("MODIFY_DB");
    		// A MODIFY_DB message closes the order in progress, so no note counts as being
    		// processed until GOTO_NEXT picks the next one.
    		mCloudNote.mNote = null;
    		if ( null != mDB ) {
    			// CHECK_SERVICE_RUN is broadcast on every MODIFY_DB, before any result.
    			SendtoActivity(new OrderInfoCB(MessageStruct.CHECK_SERVICE_RUN));
    			if ( null != msg.obj ) {
    				OrderInfoCB o = (OrderInfoCB)msg.obj;
    				// A PROMPT result shows o.mPrompt as a long toast and is not forwarded. An
    				// UPDATE_ONE result is forwarded only when mDB.isMore(...) is true for its
    				// first list entry, so its mList must not be empty. Any other id is always
    				// forwarded.
    				if ( MessageStruct.PROMPT == o.mMessageID ) {
						ViewWidget.toast_long(MzNote.mActivityContext, 
								mContext.getResources().getString(o.mPrompt));
    				} else if ( MessageStruct.UPDATE_ONE != o.mMessageID ||
							mDB.isMore(MessageStruct.UPDATE_ONE, o.mList.get(0)) ) {
    					SendtoActivity(o);
    				}
    			}
    			mDB.delete();
    		} else {
    			// After a stop the queue is gone, so nothing further is dispatched.
    			break;
    		}
    	}
    		// continue with the next order
        case MessageStruct.GOTO_NEXT:
    		RecordTrack.d("GOTO_NEXT");
    		// Without authorization the order stays queued and sign-in is requested instead.
    		if ( null == SignIn.mAuthorization ) {
    			sendEmptyMessage(MessageStruct.SIGN_IN);
    			return;
    		}

    		if ( null != mDB && mDB.getCount() > 0 ) {
       			// Storage is checked before every order; if the check fails, the service stops
       			// rather than running it.
       			if ( !SDUtil.volume() ) {
    				if ( null != MzNote.mActivityContext ) {
    					ViewWidget.toast(MzNote.mActivityContext, 
    						mContext.getResources().getString(R.string.cloud_no_enough));
    				}
    				sendEmptyMessage(MessageStruct.STOP_SELF_WITH_ERROR);
    	    		return;
    			}
    			Message m = null;
    			OrderInfo mDBInfo = mDB.getOne();
    			// Example: with the note "abc" being viewed, a queued order named "abc.txt"
    			// matches because indexOf returns 0, and the order is retried after 10,000 ms. It
    			// keeps being retried until the viewed note changes.
    			if ( null != mViewNote.mNote && null != mDBInfo.mLocalInfoInfo &&
    				 mDBInfo.mLocalInfoInfo.Name.indexOf(mViewNote.mNote) >= 0 ) {
    				// 正在查看的笔记有待处理，延时处理
                	mCloudNote.mNote = null;
              		sendEmptyMessageDelayed(MessageStruct.GOTO_NEXT, DELAY_GOTO_NEXT);
            		return;
    			} else {
	    			if ( null != mDBInfo.mLocalInfoInfo ) {
	    				mCloudNote.mNote = mDBInfo.mLocalInfoInfo.Name;
	    			} else {
	    				mCloudNote.mNote = null;
	    			}
    				// The order becomes msg.obj, and its mMessageID selects one of the worker
    				// cases above.
    				m = this.obtainMessage(mDBInfo.mMessageID, mDBInfo);
    			}
        		this.sendMessage(m);
    		} else {
    			// With the queue empty, the handler marks itself idle and tells the activity there
    			// is no queue.
    			mIsRun = false;
    			SendtoActivity(new OrderInfoCB(MessageStruct.NO_QUEUE));
    		}
    		break;
    	case MessageStruct.STOP_SELF_WITH_ERROR:
    		RecordTrack.d("STOP_SELF_WITH_ERROR");
    		// Pending deferred GOTO_NEXT messages are removed so that nothing is dispatched after
    		// the stop.
    		removeMessages(MessageStruct.GOTO_NEXT);
         	mCloudNote.mNote = null;
	    	mContext.stopSelf();
	    	mDB = null;
    		SendtoActivity(new OrderInfoCB(MessageStruct.STOP_SELF_WITH_ERROR));
    		break;
     	case MessageStruct.CLOSE_AUTO_SYN:
     		// Does the same as STOP_SELF_WITH_ERROR, but also clears mIsRun and broadcasts
     		// CLOSE_AUTO_SYN instead.
     		RecordTrack.d("CLOSE_AUTO_SYN");
    		mIsRun = false;
     		removeMessages(MessageStruct.GOTO_NEXT);
     		mCloudNote.mNote = null;
    		mContext.stopSelf();
	    	mDB = null;
    		SendtoActivity(new OrderInfoCB(MessageStruct.CLOSE_AUTO_SYN));
    		break;
    	}
    }

    public void InsertDB(OrderInfo o) {
    	if ( null != mDB ) {
    		mDB.add(o);
    	}
    }
    /**
     * Inserts at index i, for example 0 to put an order ahead of the others; like the other
     * overload, it does nothing after a stop.
     */
    public void InsertDB(int i, OrderInfo o) {
    	if ( null != mDB ) {
    		mDB.add(i, o);
    	}
    }
    
    public int DBLength() {
    	return null == mDB ? 0 : mDB.getCount();
    }
    
    public void setRunFlag() {
    	mIsRun = true;
    }
    
    public boolean IsRun() {
    	return mIsRun;
    }
    
    public static OperNote getCloudNote() {
    	return mCloudNote;
    }
    
    // true 需修改
    public static boolean viewOperNote(String n, int id) {
    	if ( MessageStruct.UPDATE_ONE == id ) {
    		mViewNote = new OperNote();
    		mViewNote.mMessageID = id;
    		mViewNote.mNote = n;
    	}
    	return null != mCloudNote.mNote && null != n && mCloudNote.mNote.indexOf(n) >= 0 &&
			id == MessageStruct.DELETE_ONE;
    }
	
    /**
     * The Content extra is added only for a non-empty list, so receivers must allow for it to be
     * missing.
     */
    public void SendtoActivity(OrderInfoCB o) {
    	Intent i = new Intent("com.android.mznote.cloudreceiver");
		Bundle b = new Bundle();
		b.putInt("ID", o.mMessageID);
		if ( o.mList.size() > 0 ) {
			b.putStringArrayList("Content", o.mList);
		}
		i.putExtras(b);
		mContext.sendBroadcast(i);
    }
    
    /**
     * Returns false only when at least two orders are queued and the second one has this id; for
     * example, with three orders, the second being UPDATE_ONE, and id 3, it returns false.
     */
    public boolean isNeedUpdateUI(int id) {
    	return !( null != mDB && mDB.getCount() >= 2 && mDB.getOne(1).mMessageID == id );
    }

    /**
     * Returns true whenever any order is queued. It broadcasts UPDATE_ALL listing the local names
     * of all queued UPDATE_ONE orders, and sends nothing if there are none.
     */
    public boolean checkQueue() {
    	boolean queued = false;
    	if ( null != mDB && mDB.getCount() > 0 ) {
    		queued = true;
	    	OrderInfoCB updates = new OrderInfoCB(MessageStruct.UPDATE_ALL);
	    	int count = mDB.getCount();
	    	int i = 0;
	    	while( i < count ) {
	    		OrderInfo order = mDB.getOne(i);
	    		i++;
	    		if ( MessageStruct.UPDATE_ONE == order.mMessageID ) {
		    		updates.mList.add(order.mLocalInfoInfo.Name);
	    		}
	    	}
	    	if ( updates.mList.size() > 0 ) {
	    		SendtoActivity(updates);
	    	}
    	}
    	return queued;
    }
}
