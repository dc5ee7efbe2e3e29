/*
 * Keeps one usage timer per input mode in a lazily created shared instance. action starts the
 * given mode's timer and stops the other two, so at most one runs after each call, and an unknown
 * mode changes nothing. clear swaps in a new instance with zeroed timers, so callers must fetch it
 * again through getInstance.
 */
package com.android.mz.notepad.note_edit.controller;

public class IMEHelper {

	public static final int SYSTEM_MODE = 1;
	public static final int HAND_MODE = 2;
	public static final int SPEED_MODE = 3;
	public static IMEHelper imeHelper;
	
	public IME systemIME;
	public IME handIME;
	public IME speedIME;
	
	public static synchronized IMEHelper getInstance(){
		if (imeHelper == null) {
			imeHelper = new IMEHelper();
			imeHelper.systemIME = new IME();
			imeHelper.handIME = new IME();
			imeHelper.speedIME = new IME();
		}
		
		return imeHelper;
	}
	
	public void action(int currentMode) {
		switch (currentMode) {
		case SYSTEM_MODE:
			systemIME.start();
			handIME.stop();
			speedIME.stop();
			break;
		case HAND_MODE:
			systemIME.stop();
			handIME.start();
			speedIME.stop();
			break;
		case SPEED_MODE:
			systemIME.stop();
			handIME.stop();
			speedIME.start();
			break;

		}
	}
	
	public void stopAll(){
		systemIME.stop();
		handIME.stop();
		speedIME.stop();
	}
	
	public synchronized void clear(){
		imeHelper = new IMEHelper();
		imeHelper.systemIME = new IME();
		imeHelper.handIME = new IME();
		imeHelper.speedIME = new IME();
	}
}
