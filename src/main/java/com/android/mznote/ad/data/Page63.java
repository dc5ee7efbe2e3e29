/*
 * Holds one ad page made of paired pictures and texts, plus the day and path that locate its
 * files.
 */
package com.android.mznote.ad.data;

import com.android.mznote.tool.JsonUtils;

import java.util.ArrayList;

/**
 * One ad page filled from a JSON string by JsonUtils. Pictures and texts are paired by list
 * index.
 */
public class Page63 {
	static public final String PATH="path";
	static public final String PAGE_631="631";
	static public final String TEXT="text";
	static public final String PIC="pic";
	static public final String SIZE="size";
	static public final String PAGE63_NAME = "page63";
	static public final String PAGE63_PIC_INDEX = "page63_pic_index";
	
	public ArrayList<String> mListText = null;
	public ArrayList<PIC> mListPic = null;
	/**
	 * The activity takes each picture's text from mPage631.mListText, matched by index.
	 */
	public Page631 mPage631 = null;
	public String mPath;
	
	public String mDay = null;
	
	/**
	 * Gives a picture's file name and pixel size.
	 */
	public class PIC {
		private static final String DIVIDE = "X";
		public String mName = null;
		public int mWidth = 0;
		public int mHeight = 0;
		
		/**
		 * size must have the form widthXheight; for example, "640X480" gives width 640 and height
		 * 480. Other forms throw from parseInt or the array index.
		 */
		public PIC (String name, String size) {
			String[] widthheight;
			mName = name;
			widthheight = size.split(DIVIDE);
			mWidth = Integer.parseInt(widthheight[0]);
			mHeight = Integer.parseInt(widthheight[1]);
		}
	}

	public Page63(String day, String json) {
		mDay = day;
		mListText = new ArrayList<String>();
		mListPic = new ArrayList<PIC>();
		JsonUtils.parse63Json(this, json);
	}
}
