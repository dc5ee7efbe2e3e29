/*
 * Shows and drives the page's scroll arrow and scroll bar. touchEvent acts only while show is true
 * and consumes events that start or continue a press on the arrow or bar. needShow recomputes show
 * from keyboard state, scroll offset and page height, but leaves it unchanged while either control
 * is pressed.
 */
package com.android.mz.notepad.note_edit.controller;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.android.mz.notepad.note_edit.controller.scroll.ScrollArrow;
import com.android.mz.notepad.note_edit.controller.scroll.ScrollBar;
import com.android.mz.notepad.note_edit.model.NCharBase;

import java.util.List;

public class ControlScroll implements ITouchEvent {
	public ControlCore core;
	public ScrollArrow scrollArrow;
	public ScrollBar scrollBar;
	public boolean show;
	
	public ControlScroll(ControlCore _core,int _h){
		core=_core;
		scrollArrow=new ScrollArrow(core);
		// The bar is built with the arrow's scrollTop.
		scrollBar=new ScrollBar(core,scrollArrow.scrollTop);
	}
	@Override
	public boolean touchEvent(MotionEvent event){
		if(show){
			boolean handleTime=false;
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				int x=(int)event.getX(),y=(int)event.getY();
				// The arrow gets the first claim on a press; claiming one control resets the
				// other's pressed state, so only one is active.
				if(scrollArrow.touchEventDown(x,y)){
					scrollBar.isDown=false;
					handleTime=true;
				}
				else if(scrollBar.touchDown(x,y)){
					scrollArrow.downState=0;
					handleTime=true;
				}
			}
			else if(event.getAction()==MotionEvent.ACTION_MOVE){
				int x=(int)event.getX(),y=(int)event.getY();
				if(scrollBar.isDown){
					scrollBar.touchMove(x, y);
					handleTime=true;
				}
				else if(scrollArrow.downState>0)
				{
					handleTime=true;
				}
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				// A release cancels an arrow press or ends a bar drag; needShow runs after the
				// drag because it does nothing while the bar is down.
				if(scrollArrow.downState != 0){
					scrollArrow.touchEventCancel(event);
					handleTime=true;
				}
				else if(scrollBar.isDown){
					scrollBar.isDown=false;
					needShow();
					handleTime=true;
				}
			}
			return handleTime;
		}
		return false;
	}
	/**
	 * 同步滚动条位置
	 */
	public void synchroLocation(){
		scrollBar.synchroLocation();
	}
	/**
	 * Never below visibleHeight.
	 */
	public double pageH(){
		// Short pages still report the visible height, so a value that is only just over a screen
		// stays at least that large.
		double pageH=core.page.getPageH();
		if(pageH < core.visibleHeight)
			pageH = core.visibleHeight;
		return pageH;
	}
	public void draw(Canvas c){
		if(show){
			if(!core.handWriteBoard.quickIng){
				scrollArrow.draw(c);
				scrollBar.draw(c);
			}
		}
	}
	public void needShow(){
		if(  scrollArrow.downState!=0
			|| scrollBar.isDown )
			return;
		// Hidden while the keyboard handler shows, shown whenever the page is scrolled up (initY
		// below 0), otherwise shown with two or more characters when the page is taller than the
		// height minus one line or the first character sits above the title bar's bottom.
		if(core.context.nhandlerKB.isShow){
			show=false;
		}
		else if(core.page.initY<0)
			show=true;
		else{
			List<NCharBase> nchars = core. page.nchars;
			if(nchars.size()<2){
				show=false;
			}else{
				double pageH=core.page.getPageH();
				boolean a=pageH > (core.height-core.page.lineH);
				boolean b=(core.page.nchars.get(0).rect.top - core.titleBar.height < 0);
				if(a || b){
					show=true;
				}else{
					show=false;
				}
			}
		}
	}
	/**
	 * Asks for a selection redraw only while a selection state is active.
	 */
	public void freshPitch() {
		if(core.pitch.curStatus!=PitchStatus.none)
			core.pitch.needFresh=true;
	}
}
