/*
 * Flattens the ad pages of several days into one sequence. It builds an EditOneDay per day name in
 * the given order and indexes pages across all of them.
 */
package com.android.mznote.ad.data;

import java.util.ArrayList;

public class EditsAdDB {
	public static final String CONFIGURE = "configure";
	public ArrayList<EditOneDay> mEditOneDays = null;
	
	public EditsAdDB(String[] days) {
		mEditOneDays = new ArrayList<EditOneDay>();
		
		for (String oneDay : days) {
			mEditOneDays.add(new EditOneDay(oneDay));
		}
	}
	
	public int length() {
        int length = 0;
        for (EditOneDay editoneday : mEditOneDays) {
        	length += editoneday.mPage63s.size();
        }
		return length;
	}

	/**
	 * Steps through the days, subtracting each day's page count until the index fits. For example,
	 * with days of 3 and 2 pages, index 4 becomes 1 and returns the second page of the second day.
	 * It returns null when pageindex is at least length().
	 */
	public Page63 getPage(int pageindex) {
		int pagecount = 0;
		Page63 page63 = null;
		
		int index = pageindex;
		for (EditOneDay editoneday : mEditOneDays) {
        	pagecount = editoneday.mPage63s.size();
        	if (index <= (editoneday.mPage63s.size() - 1)) {
        		page63 = editoneday.mPage63s.get(index);
        		break;
        	} else {
        		index -= pagecount;
        	}
        }
		return page63;
	}
}
