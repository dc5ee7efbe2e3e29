/*
 * Builds and shows an AlertDialog as soon as a subclass is constructed, with one or two buttons.
 * The positive button calls the abstract onPositive. The negative button and cancelling the dialog
 * both call onNegative, which does nothing unless a subclass overrides it.
 */
package com.android.mznote.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

//提示警告框
public abstract class DialogAlert {
	private DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			onPositive();
		}
	};
	
	private DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			onNegative();
		}
	};
	
	private DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			onNegative();
		}
	};
	
	
	/**
	 * Field initializers run before this body, so the listener fields are already set when they
	 * reach the builder. With only one button, dismissing by cancel still reaches onNegative.
	 */
	public DialogAlert(Context context,String title,String message,String posInfo){
		new AlertDialog.Builder(context).
				setIcon(null).
				setTitle(title).
				setMessage(message).
				setPositiveButton(posInfo,positive).
				setOnCancelListener(cancel).show();
	}
	
	public DialogAlert(Context context,String title,String message,String posInfo,String negInfo){
		new AlertDialog.Builder(context).
				setIcon(null).
				setTitle(title).
				setMessage(message).				
				setPositiveButton(posInfo,positive).
				setNegativeButton(negInfo, negative).
				setOnCancelListener(cancel).show();
	}
	
	public abstract void onPositive();
	
	public void onNegative(){
		
	}
}
