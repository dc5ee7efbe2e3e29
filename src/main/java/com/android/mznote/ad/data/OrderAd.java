/*
 * Describes one queued ad task as a message ID, a URL and optional content. The MESSAGE_*
 * constants are the Bundle keys the ad receiver reads.
 */
package com.android.mznote.ad.data;

import java.io.Serializable;

public class OrderAd {
	public static final String MESSAGE_ID = "AD_ID";
	public static final String MESSAGE_URL = "AD_URL";
	public static final String MESSAGE_CONTENT = "AD_CONTENT";
	
	public int mMessageID = 0;
	public String mUrl = null;
	public String mContent = null;
	
	public Pages63Pic mPages63Pic = null;
	
	public OrderAd(int messageid, String url) {
		mMessageID = messageid;
		mUrl = url;
	}
	
	public OrderAd(int messageid, String url, Pages63Pic pages63pic) {
		mMessageID = messageid;
		mUrl = url;
		mPages63Pic = pages63pic;
	}
	
	/**
	 * Identifies one picture by ad page index and picture index. The receiver compares it against
	 * the page on screen to decide which view to reload.
	 */
	static public class Pages63Pic implements Serializable {
		private static final long serialVersionUID = 7906883701509569967L;
		static public final String NAME = "Page63Pic";
		public int mPageIndex = 0;
		public int mPicIndex = 0;

		public Pages63Pic(int pageindex, int picindex) {
			mPageIndex = pageindex;
			mPicIndex = picindex;
		}
	}
}
