/*
 * HorizontalScrollView subclass whose constructors both call an empty init, so it behaves like the
 * platform class.
 */
package com.android.mz.notepad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView{

	public MyHorizontalScrollView(Context context) {
		super(context);
		init();
	}
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Both constructors route here, so setup added here applies to views built in code and to
	 * views inflated from XML.
	 */
	private void init(){
	}
}
