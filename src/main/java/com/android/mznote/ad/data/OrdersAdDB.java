/*
 * Keeps an ordered queue of OrderAd tasks without duplicates. Two entries match when their message
 * IDs are equal and either the ID is DOWNLOAD_CONFIGURE or their URLs are equal. add(order)
 * appends, and add(index, order) places a task at a position. getOne and deleteOne read and remove
 * at the head unless given an index.
 */
package com.android.mznote.ad.data;

import com.android.mznote.ad.protocol.MessageAD;
import com.android.mznote.tool.RecordTrack;

import java.util.ArrayList;

public class OrdersAdDB {
	public ArrayList<OrderAd> mList = null;

	public OrdersAdDB() {
		mList = new ArrayList<OrderAd>();
	}

	/**
	 * The loop ends at mList.size() only if nothing matched, and only then is the order appended.
	 */
	public void add(OrderAd orderinfo) {
		int index = 0;
		for (index = 0; index < mList.size(); index++) {
			OrderAd order = mList.get(index);
			if (order.mMessageID == orderinfo.mMessageID) {
				// message 1 is unique regardless of its url
				if (order.mMessageID == MessageAD.DOWNLOAD_CONFIGURE) {
					break;
				} else {
					if (order.mUrl.equals(orderinfo.mUrl)) {
						break;
					}
				}
			}
		}

		if (index >= mList.size() || mList.size() == 0) {
			mList.add(orderinfo);
			RecordTrack.d("OrdersAdDB add:" + orderinfo.mUrl);
		}
	}

	/**
	 * Scans positions 0..allindex for a match, and does nothing if one is found there.
	 */
	public void add(int allindex, OrderAd orderinfo) {
		int index = 0;
		for (index = 0; index <= allindex && index < mList.size(); index++) {
			OrderAd order = mList.get(index);
			if (order.mMessageID == orderinfo.mMessageID) {
				if (order.mMessageID == MessageAD.DOWNLOAD_CONFIGURE) {
					break;
				} else {
					if (order.mUrl.equals(orderinfo.mUrl)) {
						break;
					}
				}
			}
		}

		if (index > allindex || index >= mList.size()) {
			// A match may still sit after allindex. If so, it is removed and the new order is
			// inserted at allindex, which moves the task forward. For example, [A,B,C] with
			// allindex 0 and a duplicate of C gives [C',A,B].
			if (index < mList.size()) {
				int switchindex = -1;
				for (int scanindex1 = allindex; scanindex1 < mList.size(); scanindex1++) {
					OrderAd order1 = mList.get(scanindex1);
					if (order1.mMessageID == orderinfo.mMessageID
							&& (order1.mMessageID == MessageAD.DOWNLOAD_CONFIGURE || order1.mUrl.equals(orderinfo.mUrl))) {
						switchindex = scanindex1;
						break;
					}
				}

				if (switchindex == -1) {
					mList.add(allindex, orderinfo);
					RecordTrack.d("OrdersAdDB add index:" + allindex + " "
							+ orderinfo.mUrl);
				} else {
					mList.remove(switchindex);
					mList.add(allindex, orderinfo);
					RecordTrack.d("OrdersAdDB switch index:" + allindex + " "
							+ orderinfo.mUrl);
				}
			} else {
				mList.add(allindex, orderinfo);
				RecordTrack.d("OrdersAdDB add index:" + allindex + " "
						+ orderinfo.mUrl);
			}
		}
	}

	public OrderAd getOne() {
		return mList.get(0);
	}

	public OrderAd getOne(int allindex) {
		return mList.get(allindex);
	}

	public void deleteOne() {
		mList.remove(0);
	}

	public void deleteOne(int allindex) {
		mList.remove(allindex);
	}

	public int getCount() {
		return mList.size();
	}
}
