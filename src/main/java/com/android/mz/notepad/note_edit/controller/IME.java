/*
 * Adds up whole seconds of use over start/stop pairs: start is ignored while already timing, and
 * stop adds the elapsed time truncated to seconds, so a stop under one second adds nothing.
 */
package com.android.mz.notepad.note_edit.controller;

public class IME {
	public int secondSum;
	public Long lastTime;
	
	public IME(){
		
	}
	
	public void start(){
		if (lastTime==null){
			lastTime = System.currentTimeMillis();
		}
	}
	
	public void clear(){
		lastTime = null;
		secondSum = 0;
	}
	
	public void stop(){
		if (lastTime!=null){
			secondSum += (int)((System.currentTimeMillis()-lastTime)/1000);
			lastTime = null;
		}
	}

}
