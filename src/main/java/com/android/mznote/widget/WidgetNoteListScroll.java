/*
 * Shows a widget's notes as a two-column grid of cells inside a scroll view and loads their images
 * on a background thread. The constructor inflates the layout, computes pixel sizes, starts a
 * worker HandlerThread and queues INIT_NOTES on it. The INotesScroll callbacks build cells from
 * GlobalInfo.Notes and attach or free their bitmaps. After a finger lifts, CheckSlide is polled
 * every 10 ms through the UI handler until the scroll offset stops changing; SlideStop then
 * requests images for visible cells that still lack one. Taps are forwarded through IWidgetNot.
 */
package com.android.mznote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.mznote.R;
import com.android.mznote.data.GlobalInfo;
import com.android.mznote.data.NoteCellDetail;
import com.android.mznote.protocol.HomeNoteThreadHandler;
import com.android.mznote.protocol.HomeNoteUiHandler;
import com.android.mznote.protocol.IHomeNoteInsideViewRelate;
import com.android.mznote.protocol.INoteCell;
import com.android.mznote.protocol.INotesScroll;
import com.android.mznote.protocol.ProtocolMessage;
import com.android.mznote.protocol.ProtocolMessage.UI_MSG;
import com.android.mznote.tool.Constants;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.view.HomeNoteCell;

import java.util.ArrayList;
import java.util.Iterator;

public class WidgetNoteListScroll extends ScrollView implements INotesScroll, INoteCell{
	private FrameLayout mContentView = null;
	private HomeNoteUiHandler mUIhandler = null;
	private HomeNoteThreadHandler mThreadHandle= null;
	private HandlerThread mThread = null;
	private Context mContext = null;
	private GlobalInfo mGlobalInfo = null;
	private ScreenPara screenPara = null;
	private CellPara cellPara = null;
	private ProtocolMessage protocolMessage = new ProtocolMessage();
	/**
	 * Last image-load request sent to the worker; FreeNotesImg sends it again.
	 */
	private ProtocolMessage.LOAD_MSG_OBJ mLoadObj = null;
	/**
	 * Scroll offset seen at the previous poll; CheckSlide compares against it to detect that
	 * scrolling stopped.
	 */
	private int scrollLastY = 0;
	private IHomeNoteInsideViewRelate mNoteViewRelate = null;
	private ImageView mNoNotesView = null;
	private PaintFlagsDrawFilter mPfdf = null;
	private IWidgetNot mIWidgetNot = null;
	
	public WidgetNoteListScroll(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_home_note_scroll, this);
		mContext = context;
		mGlobalInfo = (GlobalInfo)context.getApplicationContext();

		// Must run before any cell is laid out, because LoadAllNotesWithoutImg and SlideStop read
		// cellPara and screenPara.
		InitViewPara();
		
		mNoNotesView = (ImageView)findViewById(R.id.home_no_notes);
		mNoNotesView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens with a null note, so SetNoteViewRelate must have been called before this
				// view is tapped.
				mNoteViewRelate.OpenNote(null);
			}
		});
		
		mContentView = (FrameLayout) findViewById(R.id.home_note_scroll_linear);

		mUIhandler = new HomeNoteUiHandler(this);

		mThread = new HandlerThread("Get Note List");
		mThread.start();
		// The thread handler runs on the worker's looper and is given the UI handler, so that
		// results can come back to the main thread.
		mThreadHandle = new HomeNoteThreadHandler(mContext, mThread.getLooper(), mUIhandler);
		mThreadHandle.SendProtocol(UI_MSG.INIT_NOTES, 0, 0);

		// Clears no paint flags and adds bitmap filtering and anti-aliasing; the filter is applied
		// in dispatchDraw.
		mPfdf = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG); 
	}


	public void InitViewPara() {
		this.screenPara = new ScreenPara();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenPara.mDensity = dm.density;
		screenPara.mDensityDPI = dm.densityDpi;
		screenPara.mYdpi = dm.ydpi;
		screenPara.mWidth = dm.widthPixels;
		// The usable height excludes the title and bottom bars, converted from dp to pixels by the
		// density.
		screenPara.mHeight = (int) (dm.heightPixels - Constants.NOTE_CELL_PARA.TITLE_BOTTOM_HEIGHT * screenPara.mDensity);

		this.cellPara = new CellPara();

		cellPara.mWidth = (int) (Constants.NOTE_CELL_PARA.WIDTH * screenPara.mDensity);
		cellPara.mTwoThirdsWidth = cellPara.mWidth * 2 / 3;
		cellPara.mHeight = (int) (Constants.NOTE_CELL_PARA.HEIGHT * screenPara.mDensity);
		// The row width left after two cells and the centre offset is split into three equal gaps.
		// For example, with a width of 1080, cells of 480 and an offset of 30, the gap is
		// (1080-960-30)/3 = 30.
		cellPara.mGapFirLeft = (int) ((screenPara.mWidth - cellPara.mWidth*2 - screenPara.mDensity * Constants.NOTE_CELL_PARA.X_OFFSET)/3);
		// The second column starts after the left gap, one cell, the middle gap and the offset.
		cellPara.mGapSecLeft = (int) (cellPara.mGapFirLeft+cellPara.mWidth+cellPara.mGapFirLeft+screenPara.mDensity * Constants.NOTE_CELL_PARA.X_OFFSET);
		cellPara.mGapVerTop = (int) (Constants.NOTE_CELL_PARA.Y_OFFSET*screenPara.mDensity);
		cellPara.mGapVerBott = (int) (Constants.NOTE_CELL_PARA.Y_BOTTOM*screenPara.mDensity);	
		// The number of rows that fit, plus two spare rows, times two columns. For example, a
		// height of 1600 with rows of 400 gives (4+2)*2 = 12 cells.
		screenPara.mNotesNum = (screenPara.mHeight/(cellPara.mGapVerTop+cellPara.mHeight)+2)*2;
	}


	@Override
	public void LoadOneNoteWithoutImg(int id) {

	}

	@Override
	public void LoadAllNotesWithoutImg() {
		RecordTrack.d("LoadAllNotesWithoutImg");

		int idx = 0;
		Iterator<NoteCellDetail> it = mGlobalInfo.Notes.iterator();       
		while(it.hasNext()){
			NoteCellDetail temp = it.next();
			HomeNoteCell cell = new HomeNoteCell(mContext, null, temp, this);
			cell.SetWidget(true, idx);

			// Every cell is added at the frame's origin; its place on the grid comes only from the
			// padding set below.
			mContentView.addView(cell, idx);
			int l, t, r, b;
			// For an even idx the first term is 1 and the second is 0, giving mGapFirLeft; for an
			// odd idx the result is mGapSecLeft.
			l = cellPara.mGapFirLeft*((idx+1)%2)+(cellPara.mGapSecLeft)*((idx+2)%2);
			// The row is idx/2. For example, idx 5 is row 2, so top = gap + 2*(gap + height).
			t = cellPara.mGapVerTop+(idx/2)*(cellPara.mGapVerTop+cellPara.mHeight);
			r = 0;
			b = cellPara.mGapVerBott;
			cell.setPadding(l, t, r, b);
			// The pivot sits two-thirds of the cell width in from the padded left edge, at the
			// cell's top.
			cell.mPivot = cell.new Pivot(cellPara.mTwoThirdsWidth+l, t);
			idx++;
		}

		int num;
		// The first batch covers the rows that fit plus one spare row, from position 0, and is
		// clamped below to the number of cells. For example, 3 notes against 10 slots loads 3.
		mLoadObj = protocolMessage.new LOAD_MSG_OBJ(0, 0, (screenPara.mHeight/(cellPara.mGapVerTop+cellPara.mHeight)+1)*2);
		num = mLoadObj.mLoadNum > mContentView.getChildCount() ? mContentView.getChildCount():mLoadObj.mLoadNum;
		mLoadObj.mLoadNum = num;
		mThreadHandle.SendProtocol(UI_MSG.LOAD_IMAGES, mLoadObj);
	}

	@Override
	public void LoadBlankNote() {
		RecordTrack.d("LoadBlankNote");
	}

	@Override
	public void LoadNotesImg(int pos, int num) {
		RecordTrack.d("uiPos="+pos+" uiNum="+num);
		for(int i=pos; i<pos+num; i++) {
			HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(i);
			// Indices past the last child or past the end of Notes are skipped, so pos+num may
			// overrun safely.
			if(temp != null && i < mGlobalInfo.Notes.size()) {
				temp.SetImage(mGlobalInfo.Notes.get(i).mImage, mGlobalInfo.Notes.get(i).mImageError);
			}
		}
	}

	@Override
	public void FreeNotesImg(ArrayList<Integer> list) {
		int i=0;
		Iterator<Integer> it = list.iterator();
		while(it.hasNext()) {
			i = it.next();
			// Each index is both a child position and a Notes position; the bitmap is recycled and
			// then nulled so it is not used again.
			HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(i);
			temp.ClearImage();
			if(mGlobalInfo.Notes.get(i) != null) {
				mGlobalInfo.Notes.get(i).mImage.recycle();
				mGlobalInfo.Notes.get(i).mImage = null;
			}
		}
		mThreadHandle.SendProtocol(UI_MSG.LOAD_IMAGES, mLoadObj);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ActionDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			ActionMove(ev);
			break;
		case MotionEvent.ACTION_UP:
			ActionUp(ev);
			break;
		}

		// The event is always passed on, so the ScrollView still scrolls and flings normally.
		return super.dispatchTouchEvent(ev);
	}

	public void ActionDown(MotionEvent ev) {
		if(mContentView.getChildCount() == 0) {
			// With no cells, any touch is reported as a tap with a null note.
			mIWidgetNot.OnClick(null);
		}
	}

	public void ActionMove(MotionEvent ev) {
		
	}

	public void ActionUp(MotionEvent ev) {


		if(mContentView.getChildCount() > 0) {
			// Starts the stop-detection polling 10 ms after release.
			mUIhandler.SendProtocol(UI_MSG.TOUCH_UP_SLIDE, null, 10);
		}
	}


	@Override
	public void CheckSlide() {

		// Scrolling has stopped once the position no longer changes; otherwise poll again
		if(scrollLastY == getScrollY() && getScrollY() >= 0) {
			// A negative offset (overscroll) counts as still moving.
			SlideStop();
		}
		else {
			// Only one poll message TOUCH_UP_SLIDE is queued at a time.
			if(!mUIhandler.hasMessages(UI_MSG.TOUCH_UP_SLIDE))
				mUIhandler.SendProtocol(UI_MSG.TOUCH_UP_SLIDE, null, 10);
			// The offset is stored so that the next poll can compare against it.
			scrollLastY = getScrollY();
		}
	}


	public void SlideStop() {
		RecordTrack.d("SlideStop scrollLastY="+scrollLastY);
		int count = mContentView.getChildCount();
		// A negative overscroll offset is treated as the top.
		scrollLastY = (getScrollY()>=0) ? getScrollY() : 0;
		// The first visible cell is the first visible row times two. For example, a scroll of 900
		// with rows of 400 gives row 2, which is index 4.
		int index = scrollLastY/(cellPara.mGapVerTop+cellPara.mHeight)*2;
		int pos = -1;
		// Searches the visible window of mNotesNum cells for the first cell that has no image.
		for(int i=index; i<screenPara.mNotesNum+index && i<count; i++) {
			HomeNoteCell item= (HomeNoteCell)mContentView.getChildAt(i);
			if(!item.IsHaveImage()) {
				pos = i;
				break;
			}
		}

		if(pos != -1) {
			int num;
			// num is the smaller of the cells left in the list and the cells left in the window.
			// For example, with index 4, pos 6, mNotesNum 12 and count 20, num = min(14, 10) = 10.
			num = (screenPara.mNotesNum-(pos-index)) > (count-pos) ? (count-pos) : (screenPara.mNotesNum-(pos-index));
			mLoadObj = protocolMessage.new LOAD_MSG_OBJ(index, pos, num);
			mThreadHandle.SendProtocol(UI_MSG.LOAD_IMAGES, mLoadObj);
		}
	}

	public void SetNoteViewRelate(IHomeNoteInsideViewRelate noteViewRelate) {
		mNoteViewRelate = noteViewRelate;
	}

	public void Quit() {
		RecordTrack.d("HomeNoteListScroll quit");
		// Stops the worker's looper, so the thread handler processes no further messages.
		mThread.getLooper().quit();
	}


	@Override
	public void dispatchDraw(Canvas canvas){
		canvas.setDrawFilter(mPfdf);
		super.dispatchDraw(canvas);
	}

	private class ScreenPara {
		/**
		 * Pixel metrics filled once by InitViewPara.
		 */
		public float mDensity;
		public float mDensityDPI;
		public float mXdpi;
		public float mYdpi;
		public int mWidth = 0;
		public int mHeight = 0;
		public int mNotesNum = 0;
	}
	
	private class CellPara {
		/**
		 * Cell size and grid gaps in pixels, scaled from the dp constants.
		 */
		public int mWidth = 0;
		public int mTwoThirdsWidth = 0;
		public int mHeight = 0;
		public int mGapFirLeft = 0;
		public int mGapSecLeft = 0;
		public int mGapVerTop = 0;
		public int mGapVerBott = 0;
	}


	@Override
	public void EnterEditMode() {
		
	}


	@Override
	public void ClickImg(HomeNoteCell cell) {
		int i = mContentView.indexOfChild(cell);
		// Tapping any cell other than the first calls CloseWidget on the first cell before the tap
		// is reported.
		if(i != 0) {
			HomeNoteCell temp = (HomeNoteCell)mContentView.getChildAt(0);
			temp.CloseWidget();
		}
		// The child index doubles as the index into Notes.
		mIWidgetNot.OnClick(mGlobalInfo.Notes.get(i).mNote);
	}


	@Override
	public void ClickCancel(HomeNoteCell cell) {
		
	}


	@Override
	public void CancelEnd() {
		
	}

	/**
	 * Must be set before any touch or tap, because ActionDown and ClickImg call it without a null
	 * check.
	 */
	public void SetActivityCallback(IWidgetNot widgetNotClick) {
		mIWidgetNot = widgetNotClick;
	}
}
