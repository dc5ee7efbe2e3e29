/*
 * Provides the home screen container: it inflates the note list, the title bar and the add button,
 * and slides the content sideways with a Scroller to show or hide a settings menu on the left.
 * mMenuState is set to MOVE when a slide starts and settles to OPEN or CLOSE in computeScroll once
 * the Scroller finishes; SetMenuMode and the touch interception both read it. Opening the editor
 * or ad activity sets MzNoteCloud.mThreadWait, and onActivityResult clears it and wakes a thread
 * waiting on mThreadObj. Cloud service callbacks arrive through ReceiveCloud, which updates the
 * list, the title and two Handler timers (STOP_SIGN and CHECK_SERVICE_RUN). SetActivity and
 * SetIActivity must be called before notes are opened or the menu is toggled.
 */
package com.android.mznote.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.Note;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.note_edit.model.NNote;
import com.android.mznote.R;
import com.android.mznote.ad.MzNoteAdTempl63;
import com.android.mznote.cloud.MzNoteCloud;
import com.android.mznote.cloud.data.LocalConfigure;
import com.android.mznote.cloud.data.OrderInfoCB;
import com.android.mznote.cloud.func.SignIn;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.data.DataDeal;
import com.android.mznote.protocol.IActivity;
import com.android.mznote.protocol.IHomeNoteInsideViewRelate;
import com.android.mznote.tool.Constants;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.tool.UtilityFunc;

import java.io.File;
import java.util.Date;

public class HomeNote extends LinearLayout implements IHomeNoteInsideViewRelate{
	/**
	 * Delay in milliseconds for the CHECK_SERVICE_RUN timer, 300*1000 = 300000 ms.
	 */
	private static final int CHECK_SERVICE_RUN_RATE = 300*1000;
	/**
	 * Delay in milliseconds before the full sync that the constructor may schedule.
	 */
	private static final int AUTO_SYN_DELAY = 500;
	private HomeNoteTitle mHomeNoteTitle;
	private HomeNoteListScroll mHomeNoteList;
	private ImageButton mAddNote = null;
	private Scroller mScroller;  
	private Activity mActivity = null;
	private int mMenuWidth = 0;
	/**
	 * Set only by notifyDownloadedNew; it picks which of the two dialogs OpenNote shows for an
	 * incompatible note.
	 */
	private boolean downloadedNew = false;
	
	/**
	 * MOVE marks a slide in progress. SetMenuMode has no case for it, so a toggle request during a
	 * slide is dropped.
	 */
	public enum MENU_STATE { OPEN, CLOSE,MOVE, };
	private MENU_STATE mMenuState = MENU_STATE.CLOSE;
	/**
	 * Position of the last ACTION_DOWN, from which ACTION_MOVE measures the horizontal drag.
	 */
	private TouchDown mTouchDown = null;
	private IActivity mIActivity = null;
	private Context mContext = null;
	/**
	 * True from construction until QuitApp; the CHECK_SERVICE_RUN dialog is shown only while it
	 * holds.
	 */
	private boolean mIsRunActivity = false;
	private String mAdConfigure = null;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MessageStruct.STOP_SIGN:
				// Starts the cloud service once, then clears the flag so repeated STOP_SIGN does
				// nothing.
				if(SignIn.signState){
					StartCloud(mContext, MessageStruct.STOP_SELF_WITH_ERROR,null);
					SignIn.signState = false;
				}
				break;
			// Reached when the timer armed by SetCloudState, or re-armed by a CHECK_SERVICE_RUN
			// callback, runs out without being removed.
			case MessageStruct.CHECK_SERVICE_RUN:
				if(mIsRunActivity&&!MzNoteCloud.mThreadWait){//如果activity运行并且不是通过activity回来
					// Only the positive button acts, starting the service with
					// STOP_SELF_WITH_ERROR; cancel and the negative button reach the empty default
					// onNegative.
					new DialogAlert(
						mContext, 
			    		mContext.getResources().getString(R.string.app_name),
			    		mContext.getResources().getString(R.string.cloud_net_bad),
			    		mContext.getResources().getString(R.string.sure),
			    		mContext.getResources().getString(R.string.cancel)){//弹出确认框
			    		@Override
			    		public void onPositive() {
			    			StartCloud(mContext, MessageStruct.STOP_SELF_WITH_ERROR,null);
			    		}
			    	};
				}
				break;
			}
		};
	};
	private DataDeal mDataDeal = null;
	private int mCloudNotification = 0;
	
	
	public HomeNote(Context context,AttributeSet attrs)   
    {  
        super(context,attrs);  
        mContext = context;
        //把布局导入即可  
        LayoutInflater layoutInflater = (LayoutInflater)   
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
          
        layoutInflater.inflate(R.layout.layout_home_note, this); 
        mHomeNoteList = (HomeNoteListScroll) findViewById(R.id.home_noteslist_scroll);
        mHomeNoteList.SetNoteViewRelate(this);
        mHomeNoteTitle = (HomeNoteTitle) findViewById(R.id.home_notes_title);
        mHomeNoteTitle.SetNoteViewRelate(this);  
        mAddNote = (ImageButton) findViewById(R.id.home_add_note);   
        mAddNote.setOnClickListener(new OnClickListener(){    
			@Override
			public void onClick(View v) {
				OpenNote(null);
				
			}     
        });
		// Converts the dp menu width to pixels, truncated by the cast; for example a width of 200
		// at density 1.5 gives 300 px.
		mMenuWidth = (int) (Constants.SETTING_PARA.WIDTH*getResources().getDisplayMetrics().density);
        mScroller = new Scroller (context);
        mDataDeal = new DataDeal(mContext);
        if(HomeSetting.mCloudAutoSyn&&SDUtil.sdCardExist()){
        	// Posted rather than run inline, so the full sync starts 500 ms after the constructor
        	// returns.
        	mHandler.postDelayed(new Runnable(){
    			@Override	
    			public void run() {
    				StartCloud(mContext, MessageStruct.UPDATE_ALL, null);
    			}
    		}, AUTO_SYN_DELAY);
        }
        mIsRunActivity = true;
    } 
	
	public void SetActivity(Activity activity){
		mActivity = activity;
	}
	public void SetIActivity(IActivity Iactivity){
		mIActivity = Iactivity;
	}
	
	//令NoteList和NoteTitle进入编辑模式
	@Override
	public void EnterEditMode(){
		mHomeNoteTitle.SetOkState(true);
		mAddNote.setVisibility(View.GONE);
	}
	@Override
	public void QuitEditMode(){
		mHomeNoteTitle.SetOkState(false);
		mHomeNoteList.QuitEditMode();
		mAddNote.setVisibility(View.VISIBLE);
	}
	
	public MENU_STATE GetMenuMode(){
		return mMenuState;
	}	
	@Override
	public void SetMenuMode(){
		//是否打开或关闭侧边栏
		switch(mMenuState){
		case OPEN:
			mIActivity.SetSettingState(false);
			SmoothScrollTo(0, 0);
			break;
		case CLOSE:
			mIActivity.SetSettingState(true);
			SmoothScrollTo(-mMenuWidth, 0);
			break;
		}
	}
	@Override
	public void OpenNote(Note key){
		if(SDUtil.sdCardExist()){//是否SD卡已经存在
			// A null key means a new note and skips the version check.
			if(key==null||NNote.checkNoteVersion(key.noteFolder)){//是否和模板的版本兼容
				// Stays true until onActivityResult clears it and notifies mThreadObj.
				MzNoteCloud.mThreadWait = true;
				Intent intent = new Intent(mActivity,EditNoteActivity.class);
				intent.putExtra("Note", key);
				mActivity.startActivityForResult(intent,Constants.INTENT.REQUEST_CODE);
				if(key!=null){//通知云端该操作为查看云端
					CloudHandler.viewOperNote(key.noteFolder.getName(),3);
				}
			}else{//不兼容
				// After a newer version has been downloaded, the dialog offers to open the
				// settings menu; otherwise it only informs.
				if(downloadedNew){
					new DialogAlert(//弹出框让用户去更新
							mContext, 
				    		mContext.getResources().getString(R.string.app_name),
				    		mContext.getResources().getString(R.string.nversion_old_msg1),
				    		mContext.getResources().getString(R.string.setting_update),
				    		mContext.getResources().getString(R.string.cancel)){
						@Override
						public void onPositive() {
							// Toggles the side menu; from the closed state this slides it open.
							HomeNote.this.SetMenuMode();
						}
					};
				}else{
					new DialogAlert(//弹出框让用户去更新
							mContext, 
				    		mContext.getResources().getString(R.string.app_name),
				    		mContext.getResources().getString(R.string.nversion_old_msg2),
				    		mContext.getResources().getString(R.string.got_it)){
						@Override
						public void onPositive() {
							
						}
					};
				}
			}
		}else{
			ViewWidget.toast(mContext,mContext.getResources().getString(R.string.no_sdcard));//没有SD卡提示
		}
	}
	/**
	 * data must be non-null for KEEP and UPDATE, because both read the "Note" extra as a folder
	 * name. Whatever the result code, the end of this method resets mThreadWait and wakes the
	 * cloud thread.
	 */
	public void onActivityResult(int resultCode, Intent data){
		switch(resultCode){
			case Constants.INTENT.KEEP:
			{
				RecordTrack.d("onActivityResult KEEP");
				String noteName = data.getStringExtra("Note");
				LocalConfigure localConfigure = new LocalConfigure(noteName);
				String newName = localConfigure.getNewName();
				// When no rename is pending, the note is uploaded only if it has a recorded
				// modification time and is not already in the cloud note list.
				if(newName == null||"".equals(newName)){
					if(localConfigure.getLastModified()!=0&&
							(CloudHandler.getCloudNote().mNote==null||
							CloudHandler.getCloudNote().mNote.indexOf(noteName)<0)){//检查是否有需要上传的
						StartCloud(mContext, MessageStruct.UPDATE_ONE, noteName);
					}
				}else{
					RecordTrack.d("Ui modified new name");
					// The pending name is cleared before the folder is renamed, and kept again when the
					// rename fails.
					localConfigure.setNewName("");
					// Notes are folders under the note path, so a rename moves the whole folder.
					File dirpath = new File(SDUtil.getNotePath() + File.separator + noteName);
					File targetfile = new File(SDUtil.getNotePath() + File.separator + newName);
					if (dirpath.renameTo(targetfile)) {
						mHomeNoteList.UpdateNote(noteName,newName);//更新这篇笔记
					} else {
						localConfigure.setNewName(newName);
					}
				}
				
				break;
			}
				
			case Constants.INTENT.UPDATE:	
			{
				RecordTrack.d("onActivityResult UPDATE");
				String noteName = data.getStringExtra("Note");
				LocalConfigure localConfigure = new LocalConfigure(noteName);
				String newName = localConfigure.getNewName();
				if(newName == null||"".equals(newName)){//检查是否更名
					// Marks the note as modified now, so the KEEP check and later syncs see a
					// non-zero time.
					localConfigure.setLastModified(new Date().getTime());
				}else{
					RecordTrack.d("Ui modified new name");
					// Stores the modification time and clears the pending name in one call before
					// the folder is renamed.
					localConfigure.setPara(new Date().getTime(),"");
					File dirpath = new File(SDUtil.getNotePath() + File.separator + noteName);
					File targetfile = new File(SDUtil.getNotePath() + File.separator + newName);
					dirpath.renameTo(targetfile);
					// Later steps, such as the sync and the cloud mark, use the new folder name.
					noteName = newName;
				}
				mHomeNoteList.UpdateNotes();//更新
				// Syncs only when auto sync is on and a network is available; AddCloud marks the
				// note's cell as syncing.
				if(HomeSetting.mCloudAutoSyn&&UtilityFunc.IsHaveInternet(mContext)){//判断同步
					StartCloud(mContext, MessageStruct.UPDATE_ONE, noteName);
					mHomeNoteList.AddCloud(noteName);
				}
				break;	
			}
			case Constants.INTENT.AD:	
			{
				RecordTrack.d("onActivityResult AD");
				mHomeNoteList.UpdateNotes();//打开广告，更新
				break;	
			}
		}
		// Also runs for result codes that match no case. notify wakes at most one thread waiting
		// on mThreadObj.
		MzNoteCloud.mThreadWait = false;
		synchronized(MzNoteCloud.mThreadObj){//唤醒等待的云端线程
			MzNoteCloud.mThreadObj.notify();
		}
	}
       
    
	
	/** 
     * 让View平滑地滚到某个位置 
     *  
     * @param fx 
     * @param fy 
     */  
    public void SmoothScrollTo(int fx, int fy) {    
        // 缓慢滚动到指定位置  
    	mMenuState = MENU_STATE.MOVE;
        // Distances are measured from the Scroller's final position, not its current one. A new
        // target given during a slide is therefore relative to where that slide would end; for
        // example, final x 0 and target -300 give dx = -300.
        int dx = fx - mScroller.getFinalX();  
        int dy = fy - mScroller.getFinalY();  
        SmoothScrollBy(dx, dy);  
    }  
  
    /** 
     * 让View平滑地滚过一段距离 
     *  
     * @param dx 
     * @param dy 
     */  
    public void SmoothScrollBy(int dx, int dy) {    
        //设置mScroller的滚动偏移量  
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy,Constants.SETTING_PARA.SCROLL_TIME);    
        // The animation continues from computeScroll, which keeps requesting redraws until the
        // Scroller finishes.
        invalidate();//这里必须调用invalidate()才能保证computeScroll()会被调用，否则不一定会刷新界面，看不到滚动效果  
    }
  
    /**
     * While the Scroller runs, each pass moves the view and keeps mMenuState at MOVE. Once it has
     * finished, the state is settled: x 0 means CLOSE, and any other x means OPEN.
     */
    @Override  
    public void computeScroll() {
        //先判断mScroller滚动是否完成  
        if (mScroller.computeScrollOffset()) {
            //这里调用View的scrollTo()完成实际的滚动  
            scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
            //必须调用该方法，否则不一定能看到滚动效果  
            postInvalidate();  
        }else if(mScroller.getCurrX()==0){
        	mMenuState = MENU_STATE.CLOSE;
        }else{
        	mMenuState = MENU_STATE.OPEN;
        }
        super.computeScroll();  
    }
    
    //是否拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	//展开设置时，拦截子View 
    	if(mMenuState!=MENU_STATE.CLOSE&&event.getX()>=mMenuWidth){
    		// With the menu not closed, a touch at x >= mMenuWidth lands on the shifted content;
    		// it toggles the menu and is consumed, so child views never receive it. In MOVE state
    		// the toggle does nothing, but the event is still consumed.
    		SetMenuMode();
    		return true;
    	}
        switch(event.getAction()){
	        case MotionEvent.ACTION_DOWN:
	             mTouchDown = new TouchDown((int)event.getX(),(int)event.getY());
        		 // The STOP_SIGN timer is armed only if none is pending, so repeated touches keep
        		 // the first deadline. When signState is false, any pending timer is dropped.
        		 if(SignIn.signState){
        			 if(!mHandler.hasMessages(MessageStruct.STOP_SIGN))
        				 mHandler.sendEmptyMessageDelayed(MessageStruct.STOP_SIGN,SignIn.TIME_OUT);
        		}else{
        			mHandler.removeMessages(MessageStruct.STOP_SIGN);
        		}
	        	 break;
	        case MotionEvent.ACTION_MOVE:
	        	// Only a rightward drag beyond TOUCH_MOVE_DISTANCE counts. Later move events of
	        	// the same drag find the state MOVE, so the toggle runs once per slide.
	        	if(event.getX()-mTouchDown.mX>Constants.SETTING_PARA.TOUCH_MOVE_DISTANCE){//判断是否需要展开设置
	        		SetMenuMode();
	        	}
	        	break;
        }
        // Otherwise the decision is left to the base class, so ordinary touches reach the
        // children.
        return super.onInterceptTouchEvent(event); 
    } 

	public void OnStart(){
		CloudHandler.viewOperNote(null,MessageStruct.UPDATE_ONE);
	}
	/**
	 * Clearing mIsRunActivity keeps an already pending CHECK_SERVICE_RUN timer from showing its
	 * dialog.
	 */
	public void QuitApp(){
		mHomeNoteList.Quit();
		mHandler.removeMessages(MessageStruct.STOP_SIGN);
		mIsRunActivity = false;
	}
	
	//启动Service
	public static void StartCloud(Context context,int messageId,String name){
		// Calls for a single note go through only when auto sync is on; calls with a null name run
		// regardless of the setting. All calls need a network connection.
		if(HomeSetting.mCloudAutoSyn||name==null){
			if(UtilityFunc.IsHaveInternet(context)){
				Intent intent = new Intent(context,MzNoteCloud.class);
				Bundle data = null;
				// A messageId of 0 starts the service with no extras.
				if(messageId!=0){
					data = new Bundle();
					data.putInt("MESSAGE_ID", messageId);
				}
				if(name!=null){
					data.putString("NOTE_PATH", name);
				}
				if(data != null)
					intent.putExtras(data);
				context.startService(intent);
			}
		}
	}
	public void SetCloudState(boolean showDialog){
		// The timer is armed only if none is pending, so repeated calls with true keep the
		// original deadline.
		if(showDialog){
			// While the cloud runs, CHECK_SERVICE_RUN fires after five minutes unless ReceiveCloud
			// CHECK_SERVICE_RUN restarts the timer first.
			if(!mHandler.hasMessages(MessageStruct.CHECK_SERVICE_RUN))
				mHandler.sendEmptyMessageDelayed(MessageStruct.CHECK_SERVICE_RUN,CHECK_SERVICE_RUN_RATE);
		}else{
			mHandler.removeMessages(MessageStruct.CHECK_SERVICE_RUN);
		}
		// The title's cloud state is what getCloudRunning reports.
		mHomeNoteTitle.SetCloudState(showDialog);
	}
	
	/**
	 * Dispatches one cloud service callback on mMessageID to the list, the title and the timers;
	 * unknown IDs are ignored.
	 */
	public void ReceiveCloud(OrderInfoCB orderInfoCB)
	{
		RecordTrack.d("ReceiveCloud="+orderInfoCB.mMessageID);
		if(orderInfoCB.mMessageID==MessageStruct.UPDATE_ALL){
			mHomeNoteList.AddCloud(orderInfoCB.mList);
		}else if(orderInfoCB.mMessageID==MessageStruct.UPDATE_ONE){
			// The first list element is always passed; the second only when the list has at least
			// two entries, otherwise null.
			if(orderInfoCB.mList.size()>=2)
				mHomeNoteList.RemoveCloud(orderInfoCB.mList.get(0),orderInfoCB.mList.get(1));
			else
				mHomeNoteList.RemoveCloud(orderInfoCB.mList.get(0),null);
		}else if(orderInfoCB.mMessageID==MessageStruct.NO_QUEUE){
			mHomeNoteList.RemoveAllCloud();
			SetCloudState(false);
			// The finished notice appears only if a running notice was shown since the counter was
			// last reset. Both notices are cancelled 1000 ms after being shown.
			if(mCloudNotification!=0){
				mCloudNotification = 0;
				ViewWidget.showNotification(mContext, getResources().getString(R.string.cloud_finish_notification), getResources().getString(R.string.app_name), getResources().getString(R.string.cloud_finish_notification),R.string.cloud_finish_notification);
				mHandler.postDelayed(new Runnable(){
					@Override	
					public void run() {
						ViewWidget.cancelNotification(mContext,R.string.cloud_finish_notification);
					}
				}, 1000);
			}
			mHomeNoteTitle.setCloudStatError(false);
		}else if(orderInfoCB.mMessageID==MessageStruct.STOP_SELF_WITH_ERROR){//这里是请求失败
			mHomeNoteList.RemoveAllCloud();
			SetCloudState(false);
			mCloudNotification = 0;
			mHomeNoteTitle.setCloudStatError(true);
		}else if(orderInfoCB.mMessageID==MessageStruct.UPDATE_HOME_UI){
			// While the list is in edit mode, the refresh is not done here but flagged through
			// setCloudDownload.
			if(!mHomeNoteList.retEditState()){
				mHomeNoteList.UpdateNotes();//下载完成在进行UI更新
			}else
				mHomeNoteList.setCloudDownload();
		}else if(orderInfoCB.mMessageID==MessageStruct.QUEUE_RUN){
			// A running queue stops the STOP_SIGN timer and arms CHECK_SERVICE_RUN through
			// SetCloudState.
			mHandler.removeMessages(MessageStruct.STOP_SIGN);
			SetCloudState(true);
			// The counter limits the running notice to one per run, and the notice appears only
			// when an authorization is stored.
			if(mCloudNotification==0&&mDataDeal.GetAuthorization()!=null){
				ViewWidget.showNotification(mContext, getResources().getString(R.string.cloud_running_notification), getResources().getString(R.string.app_name), getResources().getString(R.string.cloud_running_notification),R.string.cloud_running_notification);
				mHandler.postDelayed(new Runnable(){
					@Override	
					public void run() {
						ViewWidget.cancelNotification(mContext,R.string.cloud_running_notification);
					}
				}, 1000);
				mCloudNotification++;
			}
		}else if(orderInfoCB.mMessageID==MessageStruct.CHECK_SERVICE_RUN){
			// Removing first and then sending restarts the full 300000 ms wait from now.
			mHandler.removeMessages(MessageStruct.CHECK_SERVICE_RUN);
			mHandler.sendEmptyMessageDelayed(MessageStruct.CHECK_SERVICE_RUN,CHECK_SERVICE_RUN_RATE);
		}else if(orderInfoCB.mMessageID==MessageStruct.DOWNLOAD_ONE){
			if(!mHomeNoteList.retEditState()){
				mHomeNoteList.InitOneNote(orderInfoCB.mList.get(0));//下载完成在进行UI更新
			}else
				mHomeNoteList.setCloudDownload();
		}else if(orderInfoCB.mMessageID==MessageStruct.CLOSE_AUTO_SYN){
			mHomeNoteList.RemoveAllCloud();
			SetCloudState(false);
			mCloudNotification = 0;
		}
	}
	
	public boolean getCloudRunning(){
		return mHomeNoteTitle.getCloudState();
	}
	
	public void notifyDownloadedNew(){
		this.downloadedNew = true;
	}

	public void setAdIcon(String path,String date) {
		mHomeNoteList.setAdIcon(path,date);
	}
	
	public void setAdPath(String adConfigure) {
		this.mAdConfigure = adConfigure;
	}

	//打开广告
	@Override
	public void OpenAd() {
		MzNoteCloud.mThreadWait = true;
		Intent intent = new Intent(mActivity,MzNoteAdTempl63.class);
		if(mAdConfigure!=null)
			intent.putExtra("configure", mAdConfigure);
		mActivity.startActivityForResult(intent,Constants.Advertisement.REQUEST_CODE);
	}
	
	private class TouchDown{
		public int mX = 0;
		public int mY = 0;
		public TouchDown(int x,int y){
			mX = x;
			mY = y;
		}
	}
}
