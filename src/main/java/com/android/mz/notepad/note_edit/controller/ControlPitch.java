/*
 * Runs text selection on the note page as a three-state machine (none, activated, pitchOn), driven
 * by touch events and by the time value passed to LongPress. A press in state none records
 * downTime. LongPress moves to activated once more than ACTIVATE_TIME ms have passed, and
 * changeState opens the floating menu that matches the state on release. In pitchOn, the left and
 * right nails hold an inclusive index range into core.page.nchars, which dragging a nail changes
 * and draw highlights. Copy, delete, paste and colour change act on that range, and clear resets
 * both indices to pitchIndexInit and hides every floating frame.
 */
package com.android.mz.notepad.note_edit.controller;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.HandView;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.common.utils.ShearPlate;
import com.android.mz.notepad.common.utils.StringUtil;
import com.android.mz.notepad.note_edit.model.NCharBase;
import com.android.mz.notepad.note_edit.model.NCharKeyboard2;
import com.android.mz.notepad.note_edit.model.NCharMaobi2Pack;
import com.android.mz.notepad.note_edit.model.NCharPicPack;
import com.android.mz.notepad.widget.BuildingProgressRound;
import com.android.mz.notepad.widget.IProgress;
import com.android.mznote.R;

import java.io.IOException;
import java.util.List;

public class ControlPitch implements ITouchEvent{
	/**
	 * Milliseconds a press must last, measured from downTime in LongPress, before selection mode
	 * starts.
	 */
	public static final int ACTIVATE_TIME=700;
	
	public ControlCore core;
	
	/**
	 * Nail index meaning no position; draw tests indices against it with ">", while copy and
	 * delSel test with "!=".
	 */
	public static int pitchIndexInit=-2;
	/**
	 * Text of the last in-app copy; paste compares the system clipboard with it to choose between
	 * ShearPlate's stored characters and plain text.
	 */
	public static String appCopyText="";
	public LeftNail leftNail;
	public RightNail rightNail;
	/**
	 * Raised here whenever the selection, a nail position or the page offset changes; this class
	 * never lowers it.
	 */
	public boolean needFresh=false;
	public Paint paint;
	public PitchStatus curStatus=PitchStatus.none;
	/**
	 * leftLP starts at (-1,-1), so the first pitchOn draw normally sees a changed position and
	 * opens the selection menu.
	 */
	public PointF leftLP=new PointF(-1,-1),rightLP=new PointF();
	public Long downTime;//激活时间，与ACTIVATE_TIME计算是否需要激活
	public Float moveY;//激活时滑动Y,判断是否需要滚动屏画笔
	
	/**
	 * Nail.WIDTH is static and is set before either nail is built; the half-transparent fill
	 * paint's 1dp stroke width also serves as the left-edge extension in drawPitchRect.
	 */
	public ControlPitch(ControlCore _core){
		core=_core;
		Nail.WIDTH=(int)core.dip2px(19);
		leftNail=new LeftNail(R.drawable.pitch_left,this);
		rightNail=new RightNail(R.drawable.pitch_right,this);
		paint=new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(128, 246, 204, 104);
		paint.setStrokeWidth(core.dip2px(1));
	}
	
	public void draw(Canvas c){
		if(curStatus==PitchStatus.pitchOn){
			if(leftNail.index>pitchIndexInit && rightNail.index>pitchIndexInit){
				List<NCharBase> nchars=core.page.nchars;
				RectF startR=nchars.get(leftNail.index).rect,endR;
				// Pulls the right nail back inside the list if characters were removed, so get
				// below cannot run past the end; this changes the stored index.
				if(rightNail.index >= nchars.size())
					rightNail.index=nchars.size()-1;
				endR=nchars.get(rightNail.index).rect;
				drawPitchRect(nchars, leftNail.index, rightNail.index,c);
				leftNail.draw(c,startR);
				rightNail.draw(c,endR);
				// Moves the menu only when no nail is being dragged and a drawn nail has moved
				// since the last recorded place (for example after scrolling); the positions are
				// recorded first so the menu is not moved again on the next frame.
				if(!leftNail.sel && !rightNail.sel && 
						(leftLP.x!=leftNail.r.left || leftLP.y!=leftNail.r.top
						|| rightLP.x!=rightNail.r.left || rightLP.y!=rightNail.r.top
						)){
					leftLP.x=leftNail.r.left;
					leftLP.y=leftNail.r.top;
					rightLP.x=rightNail.r.left;
					rightLP.y=rightNail.r.top;
					openFloat2();
				}
			}
		}
	}
	/**
	 * 画笔刷选中矩形
	 * @param leftNailIndex
	 * @param rightNailIndex
	 * @param c
	 */
	private void drawPitchRect(List<NCharBase> nchars,int leftNailIndex,int rightNailIndex,Canvas c)
	{
		// Walks the inclusive range, drawing only characters whose rect overlaps the screen
		// vertically and skipping line breaks so line ends stay unhighlighted.
		for (int i = leftNailIndex; i <= rightNailIndex; i++)
		{
			NCharBase nc=nchars.get(i);
			if(nc.rect.bottom>0 && nc.rect.top < EditNoteActivity.screenH){
				if(nc instanceof NCharKeyboard2){
					final NCharKeyboard2 nkb=(NCharKeyboard2)nc;
					if(nkb.getV().equals('\r') || nkb.getV().equals('\n')){
						continue;
					}
				}
				final RectF rectF=new RectF(nc.rect);
				// The first selected character and any character at the page's left border start
				// one stroke width further left.
				if(i==leftNailIndex || rectF.left == core.page.borderX)
					rectF.left -= paint.getStrokeWidth();
				c.drawRect(rectF, paint);
			}
		}
	}
	
	@Override
	public boolean touchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			if(curStatus==PitchStatus.pitchOn)
			{
				// Each nail's hit box grows by the nail width on every side; a 19 px wide nail
				// gives a box 57 px wide.
				float w=(int)leftNail.r.width();
				RectF leftAreaR=new RectF(leftNail.r.left-w, leftNail.r.top-w, leftNail.r.right+w, leftNail.r.bottom+w);
				RectF rightAreaR=new RectF(rightNail.r.left-w, rightNail.r.top-w, rightNail.r.right+w, rightNail.r.bottom+w);
				if(leftAreaR.contains(event.getX(), event.getY()))
				{
					leftNail.sel=true;
					hideFloatFrameAll();
				}
				else if(rightAreaR.contains(event.getX(), event.getY()))
				{
					rightNail.sel=true;
					hideFloatFrameAll();
				}
				else
				{//非两尖区域
					// A press away from both nails drops the selection.
					clear();
				}
			}
			else if(curStatus==PitchStatus.none){
				downTime=System.currentTimeMillis();
			}
			else if(curStatus==PitchStatus.activated){//激活模式
				// A new press in activated mode cancels it and restarts long-press timing;
				// returning false leaves the event to other handlers.
				clear();
				downTime=System.currentTimeMillis();
				return false;
			}
		}
		else if(event.getAction()==MotionEvent.ACTION_MOVE)
		{
			if(curStatus==PitchStatus.activated)//激活模式
			{
				// The cursor follows the finger, and moveY is kept for theRim's edge scrolling.
				core.cursor.moveCursor(event.getX(), event.getY());
				moveY=event.getY();
				return true;
			}
			else if(curStatus==PitchStatus.pitchOn)
			{
				float eventY=event.getY();
				// The nail is kept at least one line below the title bar, while moveY keeps the
				// raw Y so theRim can still see the finger at the top edge.
				if(eventY < core.titleBar.height+core.page.lineH)
					eventY = core.titleBar.height+core.page.lineH;
				if(leftNail.sel)
				{
					// The other nail's index is passed to move; a true result asks for a redraw.
					if(leftNail.move(event.getX(), eventY, rightNail.index)) 
						needFresh=true;
					moveY=event.getY();
				}
				else if(rightNail.sel)
				{
					if(rightNail.move(event.getX(), eventY, leftNail.index)) 
						needFresh=true;
					moveY=event.getY();
				}
			}
		}
		else if(event.getAction()==MotionEvent.ACTION_UP)
		{
			// Every release goes through changeState, and its result says whether the event was
			// consumed.
			return changeState();
		}
		return false;
	}
	
	/**
	 * Ends any press or drag, then opens the menu for the current state; it returns true only when
	 * activated or pitchOn opened a menu.
	 */
	public boolean changeState(){
		downTime=null;
		leftNail.sel=rightNail.sel=false;
		moveY=null;
		if(curStatus==PitchStatus.activated)
		{
			openFloat1(core.cursor.x,core.cursor.y);//进入激活模式，启动浮动框1。
			return true;
		}
		else if(curStatus==PitchStatus.pitchOn)
		{
			openFloat2();//刷选起始长按释放，启动浮动框2
			return true;
		}
		return false;
	}
	
	private void openFloat2(){
		int start = leftNail.index;
		int end = rightNail.index;
		// Stays at this value unless a visible selected character has color 0, which switches it
		// to red and the red button.
		int curColor=Color.BLACK;
		// Newlines, carriage returns, spaces and pictures are skipped, so only other characters
		// can turn the colour to red.
		for(int i=start;i<=end;i++){
			NCharBase n = core.page.nchars.get(i);
			if(n instanceof NCharKeyboard2){
				NCharKeyboard2 typed = (NCharKeyboard2)n;
				if(typed.getV().equals('\n')
						||typed.getV().equals('\r')
						||typed.getV().equals(' ')){
					continue;
				}
			}else if(n instanceof NCharPicPack){
				continue;
			}
			if(n.getC()==0){
				curColor=Color.RED;
				break;
			}
		}
		// Shows exactly one of the black and red colour buttons, chosen by the scan above.
		if(curColor==Color.RED){
			core.changeVisibility(R.id.char_font_color_black, View.GONE);
			core.changeVisibility(R.id.char_font_color_red, View.VISIBLE);
		}else if(curColor==Color.BLACK){
			core.changeVisibility(R.id.char_font_color_black, View.VISIBLE);
			core.changeVisibility(R.id.char_font_color_red, View.GONE);
		}
		// With both nails on one row, the menu is centred between them one line above; otherwise
		// it is centred on screen above the left nail if that nail is below the title bar, else
		// 1.2 lines below the right nail when there is room (lineH 40, bottom 300 gives y 348),
		// else in the middle of the visible area.
		if(leftNail.r.top == rightNail.r.top){
			float w=rightNail.r.right - leftNail.r.left;
			core.moveFloatFrame(R.id.pitch_on_layout,
					(int)(leftNail.r.left+w/2),
					(int)leftNail.r.top-core.page.lineH,
					core.dip2px(184));
		}else{

			if(leftNail.r.top > core.titleBar.height){
				core.moveFloatFrame(R.id.pitch_on_layout,
						(EditNoteActivity.screenW)/2,
						(int)leftNail.r.top-core.page.lineH,
						core.dip2px(184));
			}else{
				if(rightNail.r.bottom < core.visibleHeight + core.titleBar.height-core.page.lineH){
					core.moveFloatFrame(R.id.pitch_on_layout,
							(EditNoteActivity.screenW)/2,
							(int)(rightNail.r.bottom+core.page.lineH*1.2),
							core.dip2px(184));
				}else{
					core.moveFloatFrame(R.id.pitch_on_layout,
							(EditNoteActivity.screenW)/2,
							(core.visibleHeight + core.titleBar.height)/2,
							core.dip2px(184));
				}
			}
		}
	}
	private void openFloat1(float x,float y){
		float width=core.dip2px(138);
		// An empty page gets only the small paste frame.
		if(core.page.nchars == null||core.page.nchars.size()<1){
			openFloat3(x,y);
		}else{
			core.changeVisibility(R.id.btn_img_full, View.GONE);
			int index=core.cursor.index;
			if(index>-1 && core.page.nchars!=null && core.page.nchars.size()>0){
				NCharBase nc = core.page.nchars.get(index);
				// A picture under the cursor widens the menu from 138dp to 184dp and shows the
				// full-image button.
				if (nc instanceof NCharPicPack) {
					width=core.dip2px(184);
					core.changeVisibility(R.id.btn_img_full, View.VISIBLE);
				}
			}
			core.moveFloatFrame(R.id.activated_layout,(int)x,(int)y,width);
		}
	}
	private void openFloat3(float x,float y){
		core.moveFloatFrame(R.id.activated_layout_paste,(int)x,(int)y,core.dip2px(46));
	}
	
	public void hideFloatFrame1(){
		core.hideLayout(R.id.activated_layout);
		core.scroll.needShow();
	}
	public void hideFloatFrame2(){
		core.hideLayout(R.id.pitch_on_layout);
		core.scroll.needShow();
	}
	public void hideFloatFrame3(){
		core.hideLayout(R.id.activated_layout_paste);
		core.scroll.needShow();
	}
	public void hideFloatFrameAll(){
		hideFloatFrame1();
		hideFloatFrame2();
		hideFloatFrame3();
	}
	public void clear(){
		leftNail.index=rightNail.index=ControlPitch.pitchIndexInit;
		leftNail.sel=rightNail.sel=false;
		curStatus=PitchStatus.none;
		needFresh=true;
		hideFloatFrameAll();
	}
	/**
	 * 按下超过ACTIVATE_TIME后进入激活模式
	 */
	public void LongPress(Long time){
		// downTime is cleared whether or not activation happens, so each press can activate at
		// most once.
		if(downTime!=null && time-downTime>ACTIVATE_TIME){
			// While the handwriting board is visible, activation also needs moveCursorByHW to
			// succeed; activation then stops writing and opens menu 1 through changeState.
			if(!core.handWriteBoard.visible || core.cursor.moveCursorByHW(core.handWriteBoard.handRect)){
				curStatus=PitchStatus.activated;
				core.handWriteBoard.isWriting=false;
				HandView.handView.fresh();
				changeState();
			}
			downTime=null;
		}
	}
	/**
	 * 拖动笔尖到上下屏幕边缘时，将自动向上或向下滚屏
	 */
	public void theRim(){
		// Each call scrolls one line while the finger is past the top or bottom edge; initY is
		// capped at the title bar height, and scrolling down stops once the last character fits
		// above visibleHeight.
		if(curStatus==PitchStatus.activated && moveY!=null){//编辑模式下拖到上下边缘处时
			float lastMoveY=moveY;
			if(lastMoveY < core.titleBar.height){
				core.page.initY += core.page.lineH;
				if(core.page.initY > core.titleBar.height)
					core.page.initY = core.titleBar.height;
				needFresh=true;
				core.page.setNeedFresh(2);
				core.scroll.synchroLocation();
			}
			else if(lastMoveY > core.titleBar.height+core.visibleHeight && core.page.lastCharR().bottom>core.visibleHeight){
				core.page.initY -= core.page.lineH;
				needFresh=true;
				core.page.setNeedFresh(2);
				core.scroll.synchroLocation();
			}
		}
		else if(curStatus==PitchStatus.pitchOn && moveY!=null){
			final float lastMoveY=moveY;
			if(leftNail.sel||rightNail.sel){
				if(lastMoveY < core.titleBar.height){
					if(leftNail.sel || leftNail.r.top-core.page.lineH < core.titleBar.height){
						core.page.initY += core.page.lineH;
						if(core.page.initY > core.titleBar.height)
							core.page.initY = core.titleBar.height;
						needFresh=true;
						core.page.setNeedFresh(2);
						core.scroll.synchroLocation();
					}
				}
				else if(lastMoveY > core.titleBar.height+core.visibleHeight && 
						( rightNail.sel || rightNail.r.bottom > core.visibleHeight+core.titleBar.height )
						&& core.page.lastCharR().bottom>core.visibleHeight){
					core.page.initY -= core.page.lineH;
					needFresh=true;
					core.page.setNeedFresh(2);
					core.scroll.synchroLocation();
				}
			}
		}
	}
	/**
	 * 选中光标处的单个字符
	 */
	public void selOne(){
		// With characters present, the one at the cursor is selected, and a negative cursor index
		// becomes 0; an empty page falls back to activated mode and menu 1.
		if(core.page.nchars.size()>0){
			if(core.page.nchars != null && core.page.nchars.size()>=1 ){
				int index=core.cursor.index;
				if ( index < 0 ){
					index = 0;
				}
				leftNail.index=rightNail.index=index;
				curStatus=PitchStatus.pitchOn;
				leftNail.sel=rightNail.sel=false;
				openFloat2();//启动浮动框2
			}
		}else{
			curStatus=PitchStatus.activated;
			openFloat1(core.cursor.x, core.cursor.y);//启动浮动框1
		}
	}
	/**
	 * 全选
	 */
	public void selAll(){
		// Selects indices 0 to size-1 and moves the cursor onto the last character.
		if(core.page.nchars != null && core.page.nchars.size()>=1 ){
			leftNail.index=0;
			rightNail.index=core.page.nchars.size()-1;
			curStatus=PitchStatus.pitchOn;
			core.cursor.index=core.page.nchars.size()-1;
			core.cursor.freshLocation();
			core.page.setNeedFresh(1);
			leftNail.sel=rightNail.sel=false;
			openFloat2();//启动浮动框2
		}
	}
	public int copy(String keyWord,Runnable run){
		int copyLen=0;
		// ShearPlate is cleared first; subList's end is exclusive, hence the +1. The result is
		// stored both as appCopyText and in the system clipboard.
		if(leftNail.index!=ControlPitch.pitchIndexInit && rightNail.index!=ControlPitch.pitchIndexInit){
			ShearPlate.SP.clear();
			List<NCharBase> list=core.page.nchars.subList(leftNail.index, rightNail.index+1);
			try {
				appCopyText = ShearPlate.SP.copy(list, core,keyWord,run);
			} catch (Exception e) {
				SDUtil.writeLog(e);
				// A failed copy is logged and returns 0, the same value as copying with no
				// selection.
				return copyLen;
			}
			core.context.clipboard.setText(appCopyText);
			copyLen = appCopyText.length();
		}
		return copyLen;
	}	
	/**
	 * 有选中内容时删除并返回真，否则返回假。
	 */
	public boolean delSel(boolean isBackLastItem){
		if(leftNail.index!=ControlPitch.pitchIndexInit && rightNail.index!=ControlPitch.pitchIndexInit){
			// The range is read before clear resets the indices; end is exclusive, as delRange
			// receives it.
			int start=leftNail.index,end=rightNail.index+1;
			clear();
			core.page.delRange(start,end,true,isBackLastItem);
			core.page.isEdited=true;
			return true;
		}
		return false;
	}
	
	public void paste(){
		// An empty clipboard is set to "" so getText below has text to return.
		if(!core.context.clipboard.hasText()){
			core.context.clipboard.setText("");
		}
		String text=core.context.clipboard.getText().toString();
		// When the clipboard is empty or holds the last in-app copy, ShearPlate's stored
		// characters are pasted instead of plain text.
		if(StringUtil.isEmpty(text) || text.equals(appCopyText)){//无系统剪切板内容 或 系统剪切板内容与应用内复制内容完全相同时
			if(ShearPlate.SP.chars.size()>0){
				try {
					delSel(true);
					ShearPlate.SP.paste(true,core);
				} catch (IOException e) {
					SDUtil.writeLog(e);
				}
			}
		}else{//系统剪切板内容
			// The selection is deleted first so the pasted text replaces it, and ShearPlate is
			// emptied.
			delSel(true);
			core.page.paste(text,true);
			ShearPlate.SP.clear();
		}
		clear();
	}
	/**
	 * 改变选中颜色
	 * @param c
	 */
	public void changeSelColor(int c)
	{
		final IProgress BPR = (BuildingProgressRound)core.context.findViewById(R.id.buildingProgressRound);
		BPR.show();
		core.page.isEdited=true;
		int start=leftNail.index,end=rightNail.index;
		int total=end-start;
		for (int i = start; i <= end; i++)
		{
			final NCharBase lna=core.page.nchars.get(i);
			lna.setC(c);
			if(lna instanceof NCharMaobi2Pack)
			{
				final NCharMaobi2Pack npack=(NCharMaobi2Pack)lna;
				try {
					npack.changeColor(c);
				} catch (Exception e) {
					SDUtil.writeLog(e);
				}
			}
			// The percentage is (i-start)*100/total; start 10 and end 14 give total 4, so i=12
			// shows 50. A single character makes total 0 and shows 100, which avoids dividing by
			// zero.
			BPR.changeValue(total==0?100:(i-start)*100/total);
		}
		core.pitch.clear();
		core.page.setNeedFresh(2);
		BPR.changeValue(100);
		BPR.close();
	}
}
