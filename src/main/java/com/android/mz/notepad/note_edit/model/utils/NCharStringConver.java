/*
 * Groups consecutive keyboard characters into NCharString runs. conver is fed one NCharKeyboard2
 * at a time and appends its character to the open run while the run's S value and c both match. On
 * a mismatch it flushes the run into tar as an NCharContext and starts a new run. Passing null
 * signals end of input and flushes any pending run.
 */
package com.android.mz.notepad.note_edit.model.utils;

import com.android.mz.notepad.note_edit.model.NCharContext;
import com.android.mz.notepad.note_edit.model.NCharKeyboard2;
import com.android.mz.notepad.note_edit.model.NCharString;

import java.util.List;

public class NCharStringConver {

	public StringBuilder stringBuilder;
	public NCharString nCharString;
	
	/**
	 * Items whose getV is null are skipped without closing the open run, so a run can continue
	 * across them.
	 */
	public void conver(NCharKeyboard2 nCharKeyboard2 ,List<NCharContext> tar){
		if(nCharKeyboard2 == null){
			if(nCharString != null){
				tar.add(new NCharContext(flush()));
			}
		}else{
			if(nCharKeyboard2.getV() != null){
				if(nCharString == null){
					init(nCharKeyboard2.c, nCharKeyboard2.getS(), nCharKeyboard2.getV());
				}else{
					if(nCharString.getS() == nCharKeyboard2.getS() && nCharString.c == nCharKeyboard2.c){
						fill(nCharKeyboard2.getV());
					}else{
						tar.add(new NCharContext(flush()));
						
						init(nCharKeyboard2.c, nCharKeyboard2.getS(), nCharKeyboard2.getV());
					}
				}
			}
		}
	}
	

	/**
	 * Requires an open run (nCharString non-null). It writes the accumulated text into V and then
	 * drops both fields, so the next character starts a fresh run.
	 */
	public NCharString flush(){
		nCharString.setV(stringBuilder.toString());
		NCharString run = nCharString;
		clear();
		return run;
	}
	
	private void fill(Character character){
		stringBuilder.append(character);
	}
	
	/**
	 * rect is set to null so a run carries no bounds until something assigns them.
	 */
	private void init(int color,Short s,Character character){
		stringBuilder = new StringBuilder();
		nCharString = new NCharString(color);
		nCharString.rect = null;
		nCharString.setS(s);
		fill(character);
	}

	private void clear(){
		stringBuilder = null;
		nCharString = null;
	}
}
