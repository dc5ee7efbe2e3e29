/*
 * A ScrollView that shows notes as a two-column grid of HomeNoteCell views inside one FrameLayout,
 * placing each cell by its padding rather than by layout params. The constructor starts a
 * HandlerThread whose HomeNoteThreadHandler does the work, with a HomeNoteUiHandler built on this
 * view; the overridden load methods then build cells and fill in bitmaps. Bitmaps are requested
 * only for the visible window: a finger lift starts a 10 ms polling loop (CheckSlide), and once
 * scrolling settles SlideStop sends LOAD_IMAGES. A held press leads to edit mode, where a tapped
 * cell zooms out and the later cells slide into the gap. After that, RemoveChildAndRefreshLayout
 * removes the views and re-pads the rest, and CancelNote tells the worker. Child index i and
 * mGlobalInfo.Notes index i are assumed to refer to the same note throughout.
 */
package com.android.mznote.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.mznote.R;
import com.android.mznote.data.GlobalInfo;
import com.android.mznote.data.NoteCellDetail;
import com.android.mznote.memory.NotesCache;
import com.android.mznote.protocol.HomeNoteThreadHandler;
import com.android.mznote.protocol.HomeNoteUiHandler;
import com.android.mznote.protocol.IHomeNoteInsideViewRelate;
import com.android.mznote.protocol.INoteCell;
import com.android.mznote.protocol.INotesScroll;
import com.android.mznote.protocol.ProtocolMessage;
import com.android.mznote.protocol.ProtocolMessage.UI_MSG;
import com.android.mznote.tool.Constants;
import com.android.mznote.tool.RecordTrack;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class HomeNoteListScroll extends ScrollView implements INotesScroll,INoteCell,AnimationListener {

	/**
	 * Step in ms between successive CANCEL_NOTE messages for extra deletions: the entry at list
	 * position i is sent after i*100 ms.
	 */
	private static final int CANCEL_RATE_TIME = 100;
	private static final int TOUCH_DOWN_TIME = 1000;
	/**
	 * Per-axis drift in pixels that ActionMove tolerates before dropping the pending long press.
	 */
	private static final int TOUCH_MOVE_DISTANCE = 20;
	/**
	 * Holds only HomeNoteCell children, in note order; most methods cast getChildAt results to
	 * HomeNoteCell and index mGlobalInfo.Notes with the same number.
	 */
	private FrameLayout mContentView = null;
	private HomeNoteUiHandler mUIhandler =null;
	private HomeNoteThreadHandler mThreadHandle =null;
	private HandlerThread mThread =null;
	private Context mContext = null;
	private GlobalInfo mGlobalInfo = null;
    private ScreenPara screenPara = null;
    private CellPara cellPara = null;
    /**
     * Used only as the enclosing instance needed to create the inner LOAD_MSG_OBJ and
     * CANCEL_MSG_OBJ classes.
     */
    private ProtocolMessage protocolMessage = new ProtocolMessage();
    /**
     * Last image request sent; FreeNotesImg resends it so the current window is reloaded after
     * bitmaps are freed.
     */
    private ProtocolMessage.LOAD_MSG_OBJ mLoadObj = null;
    private ProtocolMessage.CANCEL_MSG_OBJ mCancelObj = null;
    /**
     * Scroll Y seen by the previous CheckSlide, compared with the current one to detect that
     * scrolling has stopped.
     */
    private int scrollLastY = 0;
	private boolean mIsEdit = false;
	private IHomeNoteInsideViewRelate mNoteViewRelate = null;
	private TouchDown mTouchDown = null;
	/**
	 * State of the first deletion in edit mode: position of the tapped cell, how many following
	 * cells slide, and how many animation ends have been counted; mCancelling stays true until
	 * CancelEnd resets it.
	 */
	private CancelNotePara mCancelNote = null;
	/**
	 * First index that got the staggered enter-edit animation, so the delayed runnable in
	 * EnterEditMode skips that window.
	 */
	private int mAnimPos = 0;
	private ImageView mNoNotesView = null;
	private LinearLayout mNoNotesLayout = null;
    private PaintFlagsDrawFilter mPfdf = null;  
    /**
     * Extra deletions tapped while the first one is still animating.
     */
    private CancelMuti mCancelMuti = new CancelMuti();
    /**
     * Set by InterruptAnimAndCancel; the removal runnable reads it, so a quit during a delete
     * removes at once and CancelNote then plays the exit animation.
     */
    private boolean mQuitCancelMode = false;
    /**
     * One shared instance so removeCallbacks can drop duplicate posts coming from several
     * animation-end callbacks.
     */
    private Runnable mRemoveChildAndRefreshLayout = new Runnable()
    {
      @Override
      public void run()
      {
        RemoveChildAndRefreshLayout(mQuitCancelMode);
      }
    };
    /**
     * True from the moment views are removed until CancelEnd; while set, SlideStop, ClickCancel
     * and a second removal do nothing, because child indices are shifting.
     */
    private boolean mIsRefreshLayout = false;
    /**
     * Folder names marked as in the cloud, compared case-insensitively with each note's folder
     * name.
     */
    private ArrayList<String> mCloudList = new ArrayList<String>();
    /**
     * Set by setCloudDownload; the next QuitEditModeAnim clears it and reloads all notes 400 ms
     * later.
     */
    private boolean mCloudDownload = false; 
    private  Handler mHandler = new Handler();
    /**
     * Becomes true after a full list or the empty state has been shown; UpdateNotes and setAdIcon
     * act only after that.
     */
    private boolean mLoadAllNotesWithoutImg = false;
    
	/**
	 * mHeight is the pixel height minus the title and bottom bars, and mNotesNum is the number of
	 * cells treated as one visible window for images and animations.
	 */
	private class ScreenPara {
		public float mDensity = 0;
		public float mDensityDPI = 0;
        public float mXdpi = 0;
        public float mYdpi = 0;
        public int mWidth = 0;
        public int mHeight = 0;
        public int mNotesNum = 0;
	}
	  
	/**
	 * Pixel sizes derived from density: mGapFirLeft and mGapSecLeft are the left paddings of the
	 * first and second column, and mTwoThirdsWidth is the x offset of each cell's rotation pivot.
	 */
	private class CellPara {
	        public int mWidth = 0;
	        public int mTwoThirdsWidth = 0;
	        public int mHeight = 0;
	        public int mGapFirLeft = 0;
	public int mGapSecLeft = 0;
	        public int mGapVerTop = 0;
	        public int mGapVerBott = 0;
	}
	
	/**
	 * The constructor marks the deletion as in progress, so creating one also blocks ActionDown
	 * and reroutes later ClickCancel calls.
	 */
	private class CancelNotePara {
	        public int mPos = 0;
	        public int mMoveNum = 0;
	        public int mCurrent = 0;
	        public boolean mCancelling = false;
	        public CancelNotePara(int pos, int num) {
	          mPos = pos;
	          mMoveNum = num;
	          mCurrent = 0;
	          mCancelling = true;
	        }
    }
	
	private class TouchDown {
	        public int mX = 0;
	        public int mY = 0;
	        public TouchDown (int x,int y) {
	        	mX = x;
	        	mY = y;
	        }
   }
	
	/**
	 * Order matters: the layout is inflated before the findViewById calls, and InitViewPara runs
	 * before any cell sizes are used. The thread must be started before its Looper is handed to
	 * the worker handler, and the UI handler must exist first so the worker can report to it.
	 * INIT_NOTES is the first request sent.
	 */
	public HomeNoteListScroll(Context context,AttributeSet attrs) {
		super(context,attrs);
		
	    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.layout_home_note_scroll, this);
		mContext = context;
		mGlobalInfo = (GlobalInfo) context.getApplicationContext();
		InitViewPara();
		mNoNotesLayout = (LinearLayout)this.findViewById(R.id.home_no_notes_linear);
		mNoNotesView = (ImageView)this.findViewById(R.id.home_no_notes);
		// Tapping the empty-state image opens a new note (null); SetNoteViewRelate must have been
		// called before this can be clicked.
		mNoNotesView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mNoteViewRelate.OpenNote(null);
			}
		});
		mContentView = (FrameLayout)this.findViewById(R.id.home_note_scroll_linear);
		mUIhandler = new HomeNoteUiHandler(this);
		mThread = new HandlerThread("Get Note List");
		mThread.start();
		mThreadHandle = new HomeNoteThreadHandler(mContext,mThread.getLooper(),mUIhandler);
		mThreadHandle.SendProtocol(UI_MSG.INIT_NOTES,0, 1);      
		mPfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
	}

	/**
	 * Converts the dp constants to pixels. The three horizontal gaps are equal: width 1080, cell
	 * 480 and offset 30 give (1080-960-30)/3 = 30 for the first column and 30+480+30+30 = 570 for
	 * the second. The window size counts whole rows plus two and doubles it for two columns; a
	 * usable height of 1000 with a row pitch of 300 gives (3+2)*2 = 10 cells.
	 */
	public  void InitViewPara() {
	  screenPara = new  ScreenPara();
      DisplayMetrics metric = getResources().getDisplayMetrics(); 
      screenPara.mDensity = metric.density;
      screenPara.mDensityDPI = metric.densityDpi;
      RecordTrack.d("screenPara.mDensity="+screenPara.mDensity);
      screenPara.mYdpi = metric.ydpi; 
      screenPara.mWidth = metric.widthPixels;
      screenPara.mHeight = (int)(metric.heightPixels - Constants.NOTE_CELL_PARA.TITLE_BOTTOM_HEIGHT*screenPara.mDensity);
      cellPara = new CellPara();
      cellPara.mWidth = (int)(Constants.NOTE_CELL_PARA.WIDTH*screenPara.mDensity);
    cellPara.mTwoThirdsWidth = cellPara.mWidth*2/3;
	  cellPara.mHeight = (int)(Constants.NOTE_CELL_PARA.HEIGHT*screenPara.mDensity);
	  cellPara.mGapFirLeft = (int)((screenPara.mWidth - cellPara.mWidth*2 - Constants.NOTE_CELL_PARA.X_OFFSET*screenPara.mDensity)/3.0f);
    cellPara.mGapSecLeft = (int)(cellPara.mGapFirLeft + cellPara.mWidth + cellPara.mGapFirLeft + Constants.NOTE_CELL_PARA.X_OFFSET*screenPara.mDensity);
    cellPara.mGapVerTop = (int) (Constants.NOTE_CELL_PARA.Y_OFFSET*screenPara.mDensity);
	  cellPara.mGapVerBott = (int) (Constants.NOTE_CELL_PARA.Y_BOTTOM*screenPara.mDensity);
	  screenPara.mNotesNum = (int) ((screenPara.mHeight/(cellPara.mGapVerTop+cellPara.mHeight) + 2) *2);
   }
	
	@Override
    public void LoadAllNotesWithoutImg() {
		RecordTrack.d("LoadAllNotesWithoutImg");
	 mNoNotesLayout.setVisibility(View.INVISIBLE);
	 int count = mGlobalInfo.Notes.size();
	 for(int i=0;i<count;i++) {
		NoteCellDetail detail = mGlobalInfo.Notes.get(i);
		HomeNoteCell cell = new HomeNoteCell(mContext,null,detail,this);
		if(null != detail.mNote) {
		  if(IsInCloud(detail.mNote.noteFolder.getName())) {
		    cell.SetCloudState(true);
		  }
		}
		mContentView.addView(cell, i);
		// Even indices get the first-column gap and odd ones the second: i=3 gives (4%2)*first +
		// (5%2)*second = second column, row 3/2 = 1. The pivot is two thirds of the way across the
		// cell, at its top edge.
		int left = cellPara.mGapFirLeft*((i+1) % 2)
    		 + cellPara.mGapSecLeft *((i+2) % 2);
	  	int top = cellPara.mGapVerTop + (i/2)*(cellPara.mGapVerTop+cellPara.mHeight);
      	cell.setPadding(left, top, 0, cellPara.mGapVerBott);
      	cell.mPivot = cell.new Pivot(left + cellPara.mTwoThirdsWidth, top);
       cell.SetAd(detail.mIsAd, detail.mImgKey);
        }
	   // Requests from index 0 one row less than the window used by SlideStop. With 3 whole rows
	   // that is (3+1)*2 = 8 cells, reduced to the child count when fewer cells exist.
	   mLoadObj = protocolMessage.new LOAD_MSG_OBJ(0, 0,
	          (int)((screenPara.mHeight/(cellPara.mGapVerTop+cellPara.mHeight) + 1) *2)); 
	   mLoadObj.mLoadNum = mLoadObj.mLoadNum > mContentView.getChildCount() ? mContentView.getChildCount() : mLoadObj.mLoadNum;
	   mThreadHandle.SendProtocol(UI_MSG.LOAD_IMAGES,mLoadObj);
	   RefreshCloud();
       mLoadAllNotesWithoutImg = true;
    }

    /**
     * Only forwards the folder name to the worker thread as INIT_ONE_NOTE; no view is changed
     * here.
     */
    public void InitOneNote(String name) {
      RecordTrack.d("InitOneNote");
      mThreadHandle.SendProtocol(UI_MSG.INIT_ONE_NOTE,name);
    }


    @Override
    public void LoadOneNoteWithoutImg(int position) {
      RecordTrack.d("LoadOneNoteWithoutImg:"+position);
      mNoNotesLayout.setVisibility(View.INVISIBLE);
      int count = mGlobalInfo.Notes.size();
      if(position < count) {
		HomeNoteCell cell = new HomeNoteCell(mContext,null,mGlobalInfo.Notes.get(position),this);
		mContentView.addView(cell);
        int left = cellPara.mGapFirLeft*((position+1) % 2)
    	 + cellPara.mGapSecLeft *((position+2) % 2);
		int top = cellPara.mGapVerTop + (position/2)*(cellPara.mGapVerTop+cellPara.mHeight);
		cell.setPadding(left, top, 0, cellPara.mGapVerBott);
		cell.mPivot = cell.new Pivot(left + cellPara.mTwoThirdsWidth, top);
		ActionUp(null);
      }
    }



	@Override
	public void LoadBlankNote() {
		RecordTrack.d("LoadBlankNote");
		mNoNotesLayout.setVisibility(View.VISIBLE);
		mLoadAllNotesWithoutImg = true;
	}

	@Override
	public void LoadNotesImg(int position,int num) {
		RecordTrack.d("uiPos="+position+" uiNum="+num);
	    for (int i=position; i<position+num; i++) {     
	    	HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(i); 
			if(null != temp && i < mGlobalInfo.Notes.size()) {
			 temp.SetImage(mGlobalInfo.Notes.get(i).mImage,mGlobalInfo.Notes.get(i).mImageError);
			}
	    }
	}
	
	@Override
	public void FreeNotesImg(ArrayList<Integer> positions) {
		Iterator<Integer> iter = positions.iterator();
		while(iter.hasNext()){ 
		    int i = iter.next();
            HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(i); 
			if(null != temp) {
			    temp.ClearImage();
		    }
			if(mGlobalInfo.Notes.size()!=0 && null!= mGlobalInfo.Notes.get(i)) {
			  if(null!= mGlobalInfo.Notes.get(i).mImage) {
				  mGlobalInfo.Notes.get(i).mImage.recycle();
				  mGlobalInfo.Notes.get(i).mImage = null;
			  }
			}
	    }
		mThreadHandle.SendProtocol(UI_MSG.LOAD_IMAGES,mLoadObj);
	}

	/**
	 * Only watches the gesture; every event still goes to ScrollView, so scrolling is unaffected.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
	    switch (event.getAction()) {
		  case MotionEvent.ACTION_DOWN:
			ActionDown(event);
	      break;
		  case MotionEvent.ACTION_MOVE:
			ActionMove(event);
		  break;
		  case MotionEvent.ACTION_UP:
		  case MotionEvent.ACTION_CANCEL:
			ActionUp(event); 
		  break;
		  default:
			break;
	    }
	    return super.dispatchTouchEvent(event);
    }
	
	public void ActionDown(final MotionEvent event) {
      // TOUCH_DOWN is sent with a 1000 ms delay. Moving more than 20 px, lifting the finger or
      // opening a note removes it before it fires. No touch handling happens while a cancel is
      // animating.
      if(!mIsEdit && mGlobalInfo.Notes.size()!=0) {
    	if(null!= mCancelNote && mCancelNote.mCancelling)
    	  return;
          // Replaces any earlier pending timer so only one long press can be pending.
          if(mUIhandler.hasMessages(UI_MSG.TOUCH_DOWN))
        	  mUIhandler.removeMessages(UI_MSG.TOUCH_DOWN);
          mUIhandler.SendProtocol(UI_MSG.TOUCH_DOWN,null,TOUCH_DOWN_TIME);
    	  // Start point used by ActionMove to measure drift.
    	  mTouchDown = new TouchDown((int)event.getX(),(int)event.getY());
        }
      // Scrolled more than 10 px above the top, the delayed TOUCH_DOWN is dropped.
      if(getScrollY() < -10 && mUIhandler.hasMessages(UI_MSG.TOUCH_DOWN)) {
    	  mUIhandler.removeMessages(UI_MSG.TOUCH_DOWN);
      }
	}
	
	/**
	 * Cancels the pending long press once the finger drifts past 20 px on either axis: from
	 * (100,100) to (115,125) the y drift is 25, so TOUCH_DOWN is removed.
	 */
	public void ActionMove(final MotionEvent event) {
		if(!mIsEdit && mGlobalInfo.Notes.size()!=0) {
			if(null!= mTouchDown && null!=event) {
			  if(Math.abs(mTouchDown.mX - event.getX())>TOUCH_MOVE_DISTANCE
				  ||Math.abs(mTouchDown.mY - event.getY())>TOUCH_MOVE_DISTANCE) {
				if(mUIhandler.hasMessages(UI_MSG.TOUCH_DOWN)) {
		        	RecordTrack.d("remove touch down");
					mUIhandler.removeMessages(UI_MSG.TOUCH_DOWN);
				}
			  }
		    }
	    }
	}
	
	
	public void ActionUp(final MotionEvent event) {
	   // A pending TOUCH_DOWN means the finger lifted before it fired, so it is cancelled; otherwise
	   // the slide check starts.
	   if(!mUIhandler.hasMessages(UI_MSG.TOUCH_DOWN)) {
		  mUIhandler.SendProtocol(UI_MSG.TOUCH_UP_SLIDE,null,10);  
	   }else {
		   mUIhandler.removeMessages(UI_MSG.TOUCH_DOWN);
	   }
	}
	
	@Override
    public void CheckSlide() {
	  // Keeps re-posting TOUCH_UP_SLIDE every 10 ms until two checks see the same non-negative scroll
	  // position.
	  if(scrollLastY == this.getScrollY() && getScrollY()>=0) {
		  SlideStop();
	   }else {
		scrollLastY = this.getScrollY();
	    if(!mUIhandler.hasMessages(UI_MSG.TOUCH_UP_SLIDE)) {
		   mUIhandler.SendProtocol(UI_MSG.TOUCH_UP_SLIDE,null,10);
		}
	   }
    }
	
	/**
	 * Finds the first cell without a bitmap in the visible window and requests from there to the
	 * window's end, cut at the last child. With a row pitch of 300 and scroll 650, startIndex is
	 * 2*2 = 4 and the window is 4..13. With 12 children and the first empty cell at 6, the count
	 * is min(4+10-6, 12-6) = 6. If every cell has an image, nothing is sent.
	 */
	public void SlideStop() {
		if (mIsRefreshLayout)
			return;
		RecordTrack.d("SlideStop scrollLastY="+scrollLastY); 
		int childCount = mContentView.getChildCount();
		scrollLastY = this.getScrollY()>=0? this.getScrollY():0;
		int startIndex = (scrollLastY/(cellPara.mGapVerTop+cellPara.mHeight))*2;
		int loadIndex = -1;
		for(int i=startIndex;i<startIndex+screenPara.mNotesNum && i<childCount;i++) {
			HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(i);
            if(false == temp.IsHaveImage()) {
            	loadIndex = i;
            	break;
            }
          }
		if(loadIndex!=-1) {
		int getNum  = startIndex + screenPara.mNotesNum - loadIndex > childCount - loadIndex? 
				childCount - loadIndex:startIndex + screenPara.mNotesNum - loadIndex;
		mLoadObj = protocolMessage.new LOAD_MSG_OBJ(startIndex,loadIndex,getNum);
		mThreadHandle.SendProtocol(UI_MSG.LOAD_IMAGES,mLoadObj);
	  }
     }
	
	/**
	 * Must be set before any click or edit-mode change, since those call into it without a null
	 * check.
	 */
	public void SetNoteViewRelate(IHomeNoteInsideViewRelate handle) {
		mNoteViewRelate = handle;
	}
	
	@Override
	public void EnterEditMode() {
		RecordTrack.d("EnterEditMode");
		mQuitCancelMode = false;
		mIsEdit = true;
		mNoteViewRelate.EnterEditMode();
		int count = mContentView.getChildCount();
		int startIndex = (this.getScrollY()/(cellPara.mGapVerTop+cellPara.mHeight))*2;
		mAnimPos = startIndex;
		for (int i=startIndex; i < startIndex + screenPara.mNotesNum && i<count; i++) {           
			HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(i); 
			temp.clearAnimation();
			temp.SetCancelState(true);
			AnimationSet as = new AnimationSet(mContext,null);
			for(Constants.AnimRotateDiagonal StartAction:Constants.AnimRotateDiagonal.values()) {
			   RotateAnimation ra = new RotateAnimation(StartAction.mFromDegrees,StartAction.mToDegrees,
					temp.mPivot.mX,temp.mPivot.mY);
			   ra.setDuration(StartAction.mTime);
			   ra.setStartOffset(StartAction.mOffsetTime);
			   ra.setInterpolator(mContext,StartAction.mInterpolator);
			   as.setFillAfter(true);
			   as.addAnimation(ra);
			}
			temp.startAnimation(as); 
		    }
	    mUIhandler.postDelayed(new Runnable() {
		  @Override
		  public void run() {
		   if (!mIsEdit) {
			 return;
		   }
		   int count = mContentView.getChildCount();
	       for (int i=0; i<count; i++) {     
			 if(i>=mAnimPos && i<mAnimPos+screenPara.mNotesNum) {
			   continue;
			 }
             HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(i); 
			 temp.clearAnimation();
			 temp.SetCancelState(true);
			 temp.startAnimation(RotateAnim(temp,Constants.ROTATE_DIAGONAL.FROM_DEGREES,Constants.ROTATE_DIAGONAL.TO_DEGREES,Constants.ROTATE_DIAGONAL.TIME)); 
		   }
	     }
	   }, Constants.AnimRotateDiagonal.values().length*Constants.AnimRotateDiagonal.ACTION1.mTime);
   }

    /**
     * While a deletion is animating and views are not yet being removed, this only raises a flag.
     * The running delete then removes its views with quit=true, and CancelNote plays the exit
     * animation. Otherwise the exit animation runs now.
     */
    public void QuitEditMode() {
      RecordTrack.d("QuitEditMode");
      if(mIsEdit) {
        if (null!= mCancelNote && mCancelNote.mCancelling
        		  && !mIsRefreshLayout) {
        	InterruptAnimAndCancel();
          } else {
          QuitEditModeAnim();
          }
        }
      }
    
    /**
     * Visible cells rotate back with the ROTATE_HORIZONTAL values. Off-screen cells get a 0 ms
     * rotation from -10 to 0, so they are reset without a visible animation. A pending cloud
     * download triggers a full reload through mHandler 400 ms later.
     */
    public void QuitEditModeAnim() {
      mIsEdit = false;
      int childCount = mContentView.getChildCount();
      int startIndex = (this.getScrollY()/(cellPara.mGapVerTop+cellPara.mHeight))*2;
      for (int i=0; i < childCount; i++) {           
        HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(i); 
        temp.SetCancelState(false);
        if(i>=startIndex && i<startIndex+screenPara.mNotesNum) {
          temp.startAnimation(RotateAnim(temp,Constants.ROTATE_HORIZONTAL.FROM_DEGREES,Constants.ROTATE_HORIZONTAL.TO_DEGREES,Constants.ROTATE_HORIZONTAL.TIME));
        }else {
          temp.startAnimation(RotateAnim(temp,-10,0,0));
        }
	    }
      if(mCloudDownload) {
		mCloudDownload = false;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UpdateNotes();
			}
		}, 400);
	   }
    }
	 
	@Override
	public void ClickCancel(HomeNoteCell temp) {
	  if(mIsRefreshLayout) {
		RecordTrack.d("ClickCancel RefreshLayout Now");
		return;
	  }
	  if(!mIsEdit) {
	    RecordTrack.d("already quit edit mode");
		return;
	  }
	  if(null!= mCancelNote && mCancelNote.mCancelling) { 
		int newCancelPos = mContentView.indexOfChild(temp);
		if(mCancelNote.mPos > newCancelPos) {
		  //MultiCancel
		  int ListPos = 0;
		  for(int index:mCancelMuti.mList) {
            if(newCancelPos < index)
              ListPos++;
            else if(newCancelPos == index) {
              ListPos = -1;
            }
           }
	        RecordTrack.d("MutiCancel ListPos:"+ListPos
	      		+" newCancelPos:"+newCancelPos);
	        if(ListPos != -1) {
	          mCancelMuti.mList.add(ListPos, newCancelPos);
	          AnimationSet as = ZoomOutAnim(temp,false);
	          as.setAnimationListener(new AnimationListener() {
			    @Override
				public void onAnimationStart(Animation animation) {
			    }
			    @Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				  // Counts finished zoom-outs; the last one posts removal, which also waits for
				  // the first deletion's animations.
				  mCancelMuti.mCurrent++;
				  if(mCancelMuti.mCurrent >= mCancelMuti.mList.size()) {
			        RecordTrack.d("MutiCancel Anim Over");
					//Remove Child and Refresh Layout
					if(!mIsRefreshLayout)
			          mUIhandler.post(mRemoveChildAndRefreshLayout);
				   }
			     }
		        });
	          temp.startAnimation(as);
	        }
		}
	  } else {
	      //normal
	      mCancelNote = new CancelNotePara(0,0);
		  int pos = mContentView.indexOfChild(temp);
	      RecordTrack.d("ClickCancel="+pos);     
		  temp.startAnimation(ZoomOutAnim(temp,true));
		  int count = mContentView.getChildCount();
		  int startIndex = (this.getScrollY() / (cellPara.mGapVerTop+cellPara.mHeight))*2;
		  // Slides the cells up to the window end, or all remaining ones if fewer. With a window
		  // of 10, startIndex 4 and pos 6: for 12 cells 8 >= 6 gives 12-6-1 = 5 (cells 7..11); for
		  // 20 cells it gives 8 (cells 7..14).
		  int animNum = screenPara.mNotesNum - (pos - startIndex) >= count - pos ? count - pos -1:screenPara.mNotesNum - (pos - startIndex);
					
		  RecordTrack.d("animNum="+animNum);
		  mCancelNote.mPos = pos;
		  mCancelNote.mMoveNum = animNum;
		  boolean delFirstChild = false;
		  // Deleting index 0 with more than two cells leaves cell 1 in place, so it is not
		  // animated and one fewer end is counted; RemoveOneChild later refills slots 0 and 1 with
		  // other notes' details.
		  if(pos == 0) {
		    delFirstChild = true;
		    if(mContentView.getChildCount() > 2)
		      mCancelNote.mMoveNum--;
		  }
		  for(int i=pos+1;i<=pos+animNum;i++) {
		    HomeNoteCell moveCell = (HomeNoteCell)mContentView.getChildAt(i);
		    if(delFirstChild && i == 1 && mContentView.getChildCount() != 2) {
		      continue;
		    }
		    else {
			  moveCell.startAnimation(MoveAnim(i,pos,moveCell,delFirstChild));
		    }
		  }
		  
		}
	}

	@Override
	public void ClickImg(HomeNoteCell temp) {
		if(!mIsEdit) {
			synchronized(NotesCache.synObj) {
				if (temp.mIsAd) {
					mNoteViewRelate.OpenAd();
				} else {
					int pos = mContentView.indexOfChild(temp);
					RecordTrack.d("ClickImg="+pos);
					if(mUIhandler.hasMessages(UI_MSG.TOUCH_DOWN)) {
						RecordTrack.d("remove touch down");
						mUIhandler.removeMessages(UI_MSG.TOUCH_DOWN);
					}
					mNoteViewRelate.OpenNote(mGlobalInfo.Notes.get(pos).mNote);
				}
			}
			
		}
	}
	

	@Override
	public void onAnimationEnd(Animation animation) {
		if(mCancelNote.mCurrent==0)
	      HideNote(mCancelNote.mPos);
		mCancelNote.mCurrent++;
		if(mCancelNote.mCurrent > mCancelNote.mMoveNum) {
			ReloadNotesWithAnim(mCancelNote.mPos);
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	/**
	 * Clears the fill-after zoom before hiding, so the cell does not reappear full size before its
	 * view is removed.
	 */
	public void HideNote(int pos) {
		mContentView.getChildAt(pos).clearAnimation();
	    mContentView.getChildAt(pos).setVisibility(View.INVISIBLE);
	    
	}
	
	/**
	 * Posted rather than run directly, so removal happens after the current animation callback has
	 * returned.
	 */
	public void ReloadNotesWithAnim(int pos) {
	      RecordTrack.d("ReloadNotesWithAnim");
	      mUIhandler.post(mRemoveChildAndRefreshLayout);
    }
	
	/**
	 * Tells the worker about the first deletion at once, then about each extra one at i*100 ms,
	 * with only the last flagged. Three extra deletions go out at 0, 100 and 200 ms. With no cells
	 * left, edit mode ends and the empty state shows; otherwise the exit animation plays only when
	 * quitting.
	 */
	public void CancelNote(boolean quit) {
	  mCancelObj = protocolMessage.new CANCEL_MSG_OBJ(mCancelNote.mPos, false, false);
	  mThreadHandle.SendProtocol(UI_MSG.CANCEL_NOTE, mCancelObj);
	  if(mCancelMuti.mList.size() != 0) {
		int i = 0;  
		for(int index:mCancelMuti.mList) {
		  mCancelObj = protocolMessage.new CANCEL_MSG_OBJ(index, mCancelMuti.mIsSwap, i == mCancelMuti.mList.size() - 1 ? true:false);
		  mThreadHandle.SendProtocol(UI_MSG.CANCEL_NOTE, mCancelObj, i*CANCEL_RATE_TIME);
		  i++;
	    }
	  }
	  if(mContentView.getChildCount() <= 0) {
	  	mIsEdit = false;
	  	mNoteViewRelate.QuitEditMode();
	  	LoadBlankNote();
	  } else if(quit){
	    QuitEditModeAnim();
	  }
	}

	  @Override
   	public void CancelEnd() {
	  	RecordTrack.d("CancelEnd");
	  	if(mCancelMuti.mCurrent > 0) {
	  	  mCancelMuti.mCurrent--;
	  	}else {
	  	  mCancelMuti = new CancelMuti();
	  	  //Reset
	  	  mIsRefreshLayout = false;
	  	  mCancelNote.mCancelling = false;
	  	  SlideStop();
	  	}
	   }

	public void InterruptAnimAndCancel() {
	   mQuitCancelMode = true;
	}
	
	/**
	 * Skips entries without a note and stops at the first note whose updateNoteFolderPath returns
	 * true.
	 */
	public void UpdateNote(String oldPath,String newPath) {
	   for(int i=0;i<mGlobalInfo.Notes.size();i++) {
		 NoteCellDetail detail = mGlobalInfo.Notes.get(i);
		 if(null == detail.mNote)
		   continue;
		 if(detail.mNote.updateNoteFolderPath(oldPath, newPath)) {
		   break;
		  }
	    }
	}
	
	/**
	 * Only after the list has first been loaded. Looper.quit discards the old worker's pending
	 * messages, and new handlers replace the old ones before REFRESH_NOTES rebuilds every cell.
	 * Images are cleared before the views are removed.
	 */
	public void UpdateNotes() {
        if(mLoadAllNotesWithoutImg) {
    	  mThread.getLooper().quit();
    	  mUIhandler = new HomeNoteUiHandler(this);
          mThread = new HandlerThread("Get Note List");
          mThread.start();
          mThreadHandle = new HomeNoteThreadHandler(mContext,mThread.getLooper(), mUIhandler);
    	  int count = mContentView.getChildCount();
	      for (int i=0; i < count; i++) {     
	    	HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(i);
	    	temp.ClearImage();
	      }
          mContentView.removeAllViews(); 
          mThreadHandle.SendProtocol(UI_MSG.REFRESH_NOTES,null);
        }
       }
	
	/**
	 * Only the worker's looper is stopped; the view itself keeps its cells.
	 */
	public void Quit() {
		RecordTrack.d("HomeNoteListScroll quit");
		mThread.getLooper().quit();
	}

    @Override
    public void dispatchDraw (Canvas canvas) {  
        canvas.setDrawFilter(mPfdf);  
        super.dispatchDraw(canvas);
      }
    
	/**
	 * The pivot is in the cell's own coordinates and includes its padding. A 0 ms duration with
	 * fill-after sets a fixed angle at once, which is how the -10 degree edit tilt is held.
	 */
	private RotateAnimation RotateAnim( HomeNoteCell temp,float StartDegree,float EndDegree,int time) {
		RotateAnimation ra = new RotateAnimation(StartDegree,EndDegree,temp.mPivot.mX,temp.mPivot.mY);
		ra.setFillAfter(true);
		ra.setDuration(time);
		return ra;
	}
	
	/**
	 * Scales about the cell's visible centre (padding plus half the cell size). The 0 ms rotation
	 * keeps the edit tilt while the cell shrinks. Only the first deletion's zoom reports to this
	 * class.
	 */
	private AnimationSet ZoomOutAnim(HomeNoteCell temp,boolean hasLis) {
		  AnimationSet as = new AnimationSet(mContext,null);
	       ScaleAnimation sa = new ScaleAnimation(Constants.SCALE.FROM_XY, Constants.SCALE.TO_XY, Constants.SCALE.FROM_XY, Constants.SCALE.TO_XY,
			   		temp.getPaddingLeft()+ cellPara.mWidth / 2, temp.getPaddingTop() + cellPara.mHeight / 2);
	      sa.setFillAfter(true);
	      if(hasLis) {
	        sa.setAnimationListener(this);
	      }
	      sa.setDuration(Constants.SCALE.TIME);
	      RotateAnimation ra = new RotateAnimation(-10,-10,temp.mPivot.mX,temp.mPivot.mY);
	      ra.setFillAfter(true);
	      ra.setDuration(0);
	      as.addAnimation(sa);
	      as.addAnimation(ra);
	      as.setFillAfter(true);
	      return as;
	}
	
	/**
	 * Each cell slides into the slot before it. An odd index moves left by the column distance; an
	 * even index moves right by it and up one row. After deleting index 0, cell 2 moves straight
	 * up into slot 0. Starts are staggered after the zoom: with pos 3, cell 4 starts at SCALE.TIME
	 * and cell 5 one OFFSET_TIME later; with index 0 deleted, cell 2 counts as the first.
	 */
	private AnimationSet MoveAnim(int i,int pos,HomeNoteCell temp,boolean delFirstChild) {
	  int deltaT = 0;
	  if ( delFirstChild && i != 1)
	    deltaT = (i-pos-2) * Constants.ANIM_TRANSLATE.OFFSET_TIME + Constants.SCALE.TIME;
	  else
		deltaT = (i-pos-1) * Constants.ANIM_TRANSLATE.OFFSET_TIME + Constants.SCALE.TIME;
	  TranslateAnimation trans = null;
	  AnimationSet as = new AnimationSet(mContext,null);
	  RotateAnimation ra = new RotateAnimation(-10,-10, temp.mPivot.mX,temp.mPivot.mY);
	  ra.setFillAfter(true);
	  ra.setDuration(0);
	  as.addAnimation(ra);
	  if(delFirstChild && i == 2) {//it means first is delete and remove second action
	    trans = new TranslateAnimation(0, 0, 0,
				-(cellPara.mHeight + cellPara.mGapVerTop));
	  } else {
	    if(i%2==1) {
	      trans = new TranslateAnimation(0, -(cellPara.mGapSecLeft
					-cellPara.mGapFirLeft), 0, 0);
		}else {
		  trans = new TranslateAnimation(0, cellPara.mGapSecLeft
					-cellPara.mGapFirLeft, 0,-(cellPara.mHeight + cellPara.mGapVerTop));
		}
	  }
	  trans.setFillAfter(true);
	  trans.setInterpolator(mContext,android.R.anim.accelerate_interpolator);
	  trans.setDuration(Constants.ANIM_TRANSLATE.DURATION);
	  trans.setStartOffset(deltaT);
	  trans.setAnimationListener(this);
	  as.addAnimation(trans);
	  as.setFillAfter(true);
	  return as;
	}
	
	/**
	 * Runs at once when quitting; otherwise only after every extra zoom and every end of the first
	 * deletion has been counted. Stale posts are dropped, and the first deleted cell is removed
	 * before the descending list entries, since it has the highest index.
	 */
	private void RemoveChildAndRefreshLayout(final boolean quit) {
      RecordTrack.d("RemoveChildAndRefreshLayout quitCancelMode:"+quit);
      //do not set mCancelNote.mCancelling = false here
      if(quit || (mCancelMuti.mCurrent >= mCancelMuti.mList.size()
          && mCancelNote.mCurrent > mCancelNote.mMoveNum && mCancelNote.mCancelling)) {
        mIsRefreshLayout = true;
        mUIhandler.removeCallbacks(mRemoveChildAndRefreshLayout);
        RemoveOneChild(mCancelNote.mPos);
        if(mCancelMuti.mList.size() != 0) {
          for(int index:mCancelMuti.mList) {
            RemoveOneChild(index);
          }
        }
        int pos = mCancelMuti.mList.size() != 0 ? 
        		    mCancelMuti.mList.get(mCancelMuti.mList.size() - 1):mCancelNote.mPos;
        //re-layout the remaining notes from the lowest removed position
        RecordTrack.d("pos="+pos+" count="+mContentView.getChildCount());
        RefreshLayout(pos,mContentView.getChildCount(),quit);
	  }
	}
	
	/**
	 * With nothing after pos, it finishes directly. Otherwise each remaining cell is re-padded by
	 * parity, gets a new pivot, and its fill-after translation is replaced by a fixed -10 degree
	 * tilt. CancelNote runs once, from the start of the last cell's animation.
	 */
	private void RefreshLayout(int pos,int count,final boolean quit) {
	  if(pos>=count) {
		CancelNote(quit);
	  }else {
	    for(int i=pos;i<count;i++) {
	      HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(i);
	  	  temp.clearAnimation();
	  	  if(i%2==0)
	  	    temp.setPadding(cellPara.mGapFirLeft, cellPara.mGapVerTop
	  			+(i/2)*(cellPara.mGapVerTop+cellPara.mHeight),0, cellPara.mGapVerBott);
	  	  else
	  	    temp.setPadding(cellPara.mGapSecLeft, cellPara.mGapVerTop
	  			+(i/2)*(cellPara.mGapVerTop+cellPara.mHeight),0, cellPara.mGapVerBott);
		  temp.mPivot = temp.new Pivot(temp.getPaddingLeft() + cellPara.mTwoThirdsWidth,
  				  temp.getPaddingTop());
		  RotateAnimation ra = RotateAnim(temp,-10,-10,0);
		  if(i == count-1) {
		     ra.setAnimationListener(new AnimationListener() {
		    	@Override
		        public void onAnimationStart(Animation animation) {
		    	    CancelNote(quit);
		        }
			    @Override
			    public void onAnimationRepeat(Animation animation) {
			    }
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			   });
		     }
	  	     temp.startAnimation(ra); 
	        }
	      }
		}
	
	/**
	 * CANCEL_NOTE is sent only later by CancelNote, so mGlobalInfo.Notes still holds the removed
	 * entries here. When index 0 alone was deleted, cell 1 keeps note 1 and the new first cell
	 * shows note 2.
	 */
	private void RemoveOneChild(int pos) {
      RecordTrack.d("RemoveOneChild="+pos);
	  HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(pos);
      temp.ClearImage();
	  mContentView.removeView(temp);
	  if(mCancelMuti.mList.size() == 0 && pos == 0 && mContentView.getChildCount() >= 2) {
			((HomeNoteCell)mContentView.getChildAt(1)).UpdateDetail(mGlobalInfo.Notes.get(1));
		  ((HomeNoteCell)mContentView.getChildAt(0)).UpdateDetail(mGlobalInfo.Notes.get(2),IsInCloud(
				    mGlobalInfo.Notes.get(2).mNote.noteFolder.getName()));
	    }
	  if(mCancelMuti.mList.size() > 0) {
		int ClickPos = mCancelMuti.mList.get(mCancelMuti.mList.size() - 1);
		// On the last (smallest) extra deletion, if index 0 was among those deleted, the first
		// cell gets the first note that is not index 1, not deleted and not the first deletion.
		// Example: first delete 4 with list [2,0] picks note 3. mIsSwap is then passed to the
		// worker with each CANCEL_NOTE.
		if(ClickPos == pos) {
		  boolean isFirst = false;
		  Iterator<Integer> iter = mCancelMuti.mList.iterator();
		  while(iter.hasNext()){ 
			int i = iter.next();
		    if(i == 0) {
		      isFirst = true;
		      break;
		    }
		  }
		  if(isFirst && mContentView.getChildCount() >= 2) {
		    int i = 0;

            for(i=0;i<mGlobalInfo.Notes.size();i++) {
			  int j = 0;
	          iter = mCancelMuti.mList.iterator();
			  while(iter.hasNext()){ 
				int k = iter.next();
	            if(k == i) {
	              break;
	            }
	            j++;
		      }
	          if(i!=1 && j >= mCancelMuti.mList.size() &&
	        		  i!= mCancelNote.mPos)
	        	break;
	        }
            RecordTrack.d("ui swap index="+i);
            ((HomeNoteCell)mContentView.getChildAt(1)).UpdateDetail(mGlobalInfo.Notes.get(1));
		    ((HomeNoteCell)mContentView.getChildAt(0)).UpdateDetail(mGlobalInfo.Notes.get(i),
		        IsInCloud(mGlobalInfo.Notes.get(i).mNote.noteFolder.getName()));
		    mCancelMuti.mIsSwap = true;
		   }
	     }
	   }
	}

    /**
     * Keeps the caller's list itself, and updates cells only when every note already has one.
     */
    public void AddCloud(ArrayList<String> list) {
      RecordTrack.d("AddCloud");
      mCloudList = list;
      if(mContentView.getChildCount() == mGlobalInfo.Notes.size()) {
        RefreshCloud();
       }
    }
    
    /**
     * Adds one name unless it is already present, ignoring case; cells are not updated here.
     */
    public void AddCloud(String name) {
      RecordTrack.d("AddCloud one");
      boolean Duplicate = false;
      if(mCloudList.size() > 0 && IsInCloud(name)) {
        Duplicate = true;
      }
      if(!Duplicate)
      mCloudList.add(name);
    }

    
    public boolean IsInCloud(String name) {
    	boolean result = false;
		for (String str : mCloudList) {
			if (name.equalsIgnoreCase(str)) {
				result = true;
				break;
			}
		}
		return result;
    }    
    /**
     * mList holds extra deleted indices in descending order; mCurrent counts their finished
     * zoom-outs and is then counted down by CancelEnd.
     */
    private class CancelMuti {
        private static final boolean IS_SUPPORT = true;
        private int mCurrent = 0;
        private ArrayList<Integer> mList = new ArrayList<Integer>();
        private boolean mIsSwap = false;
    }
    
    /**
     * Only sets the flag, never clears it, and assumes a child exists for every note index.
     */
    public void RefreshCloud() {
        RecordTrack.d("RefreshCloud");
        for(int i=0;i<mGlobalInfo.Notes.size();i++) {
		  NoteCellDetail detail = mGlobalInfo.Notes.get(i);
		  for (String str : mCloudList) {
			if(null != detail.mNote) {
			    if(detail.mNote.noteFolder.getName().equalsIgnoreCase(str)){
				  ((HomeNoteCell)mContentView.getChildAt(i)).SetCloudState(true);
				  break;
				}
             }
		  }
	  }
    }
    
    /**
     * Clears the flag on the first cell whose folder matches name. Only if a match was found, it
     * removes from mCloudList the entry equal to ret, or to name when ret is null: name "A" with
     * ret "B" clears cell A and drops "B".
     */
    public void  RemoveCloud(String name,String ret) {
      RecordTrack.d("RemoveCloud:"+name);
      int k = 0;
      while(k < mGlobalInfo.Notes.size()) {
    	NoteCellDetail  note = mGlobalInfo.Notes.get(k);
        if(null != note.mNote) {
          String NoteCellName = note.mNote.noteFolder.getName();
          if(NoteCellName.equalsIgnoreCase(name)) {
            HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(k);
            if(null != temp) {
              temp.SetCloudState(false);
              RecordTrack.d("RemoveCloud OK");
             }
            break;
           }
           
         }
         k++;
       }
      if(k < mGlobalInfo.Notes.size()) {
        int j = 0;
	    String str = name;
	    if(ret != null )
	      str = ret;
        while(j < mCloudList.size()) {
          if(mCloudList.get(j).equalsIgnoreCase(str))
            break;
	      j++;
	     }
    	if(j<mCloudList.size())
        mCloudList.remove(j);
      }
    }
    
    /**
     * Does nothing when the list is empty. A new list is assigned rather than clearing the old
     * one, so a list earlier passed to AddCloud is left intact.
     */
    public void  RemoveAllCloud() {
      RecordTrack.d("RemoveAllCloud");
      if(mCloudList.size() > 0) {
        mCloudList = new ArrayList<String>();
        int count = mContentView.getChildCount();
	    for (int i=0; i < count; i++) {     
		  HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(i);
		  temp.SetCloudState(false);
		}
      }
    }
    
    public boolean retEditState() {
      return mIsEdit;
    }

	/**
	 * Read and cleared by QuitEditModeAnim.
	 */
	public void setCloudDownload() {
		mCloudDownload = true;
	}
	
	/**
	 * Updates the second cell, or the first if only one exists, along with its note detail. The
	 * date is split at fixed positions as four year digits, two month digits and the rest as day.
	 * The day shows as month.day when the year matches the current one (Date.getYear also counts
	 * from 1900), otherwise as year.month.day. Month "07" becomes 7, and the bitmap is decoded on
	 * the calling thread.
	 */
	public void setAdIcon(String path,String date) {
		RecordTrack.d("Ad icon="+path);
		if(mLoadAllNotesWithoutImg && mGlobalInfo.Notes.size() >= 1 && mContentView.getChildCount() >= 1) {
			HomeNoteCell temp = null;
			int i = 0;
			if(mContentView.getChildCount() > 1) {
			  temp = (HomeNoteCell)mContentView.getChildAt(1);
			  i = 1;
			} else {
			  temp = (HomeNoteCell)mContentView.getChildAt(0);
			  i = 0;
			}
			NoteCellDetail detail = mGlobalInfo.Notes.get(i);
			detail.mImgKey = path;
			int year = Integer.parseInt(date.substring(0, 4)) - 1900;
			int month = Integer.parseInt(date.substring(4, 6));
			int day = Integer.parseInt(date.substring(6));
			
			Date now = new Date();
			detail.mDay =  now.getYear() == year ? month+"."+day:(year+1900)+"."+month+"."+day;
			detail.mImage =BitmapFactory.decodeFile(detail.mImgKey);
			temp.UpdateDetail(detail);
	  }
	}
	
}
