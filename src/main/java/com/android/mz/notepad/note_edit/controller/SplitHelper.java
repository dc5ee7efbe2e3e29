/*
 * Finds vertical cut lines in a handwriting bitmap. It counts non-transparent pixels per column,
 * then keeps taking the widest range and splitting it at the lowest column near its middle until
 * every range is shorter than t, the passed width times 1.1. Cuts that fell on empty columns are
 * stored in totle as screen x by adding offset, and a final pass keeps only those.
 */
package com.android.mz.notepad.note_edit.controller;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 分裂辅助server，记录分裂点坐标
 */
public class SplitHelper {
	
	public Bitmap src;
	public float t;
	public final List<Integer> totle = new ArrayList<Integer>();
	public final SingleArr singleArr = new SingleArr();
	public final List<Integer> projection = new ArrayList<Integer>();
	public int offset;
	public static final float K = 1.1f;	//防止误判扩大t值
	public SplitHelper(Bitmap src, int t, int offset) {
		this.src = src;
		this.t = t*K;
		this.offset = offset;
		init();
	}
	
	private void init() {
		//生成投影
		for (int i=0;i<src.getWidth();i++) {
			int wh = 0;	//投影值
			for (int j=0;j<src.getHeight();j++) {
				int c = src.getPixel(i, j);
				// Only a fully zero pixel counts as empty.
				if (c != 0x00000000) {
					wh++;
				}
			}
			projection.add(wh);
		}
		//单组赋值
		Single single = new Single(0, projection.size()-1, false);
		singleArr.singles.add(single);
		
		//分裂算法
		split();
		
		//检查最小值是否为0，决定分裂点
		for (int i=0;i<totle.size();i++) {
			// Converts screen x back to a column; i is decremented on removal so the next entry is
			// not skipped.
			int x = totle.get(i)-offset;
			if (projection.get(x) != 0) {
				totle.remove(i--);
			}
		}
	}
	
	/**
	 * E.g. 100 columns give one range 0 to 99 of length 99; with t 30 scaled to 33 it splits
	 * within 25 columns of column 50, then splits again until every length is below 33.
	 */
	private void split() {
		while(true) {
			Single single = singleArr.getMaxLSingle();
			if (single.getL()<t) {
				return;
			}
			SplitTotle st = getSplitX(single);
			splitSingleArr(st, single);
		}
	}

	/**
	 * Both halves share the split column; a split that landed on ink records no cut but still
	 * divides the range, and both halves take its cover flag.
	 */
	private void splitSingleArr(SplitTotle st, Single single) {
		singleArr.singles.remove(single);
		if (!st.cover) {
			totle.add(st.index+offset);		//用屏幕坐标记录点
		}
		singleArr.singles.add(new Single(single.startIndex, st.index, st.cover));
		singleArr.singles.add(new Single(st.index, single.endIndex, st.cover));
	}
		

	/**
	 * Searches the middle half of the range, centre plus or minus a quarter clamped to the
	 * projection, for the first strict minimum; e.g. range 0 to 99 searches columns 25 to 75.
	 */
	private SplitTotle getSplitX(Single single) {
		//计算中点
		int center = Math.round(single.startIndex+single.getL()/2f);
		//向两边各延伸1/4宽度，查找最小值
		int x = Math.round(single.getL()/4f);
		int l = center-x;
		int r = center+x;
		if (l<0) {
			l = 0;
		}
		if (r>projection.size()-1) {
			r = projection.size()-1;
		}
		int index = l;
		boolean cover = false;
		int min = projection.get(l);
		for (int i=l;i<=r;i++) {
			if (projection.get(i)<min) {
				min = projection.get(i);
				index = i;
				if (min>0) {
					cover = true;
				} else {
					cover = false;
				}
			}
		}
		return new SplitTotle(index, cover);
	}
	
	class SplitTotle {
		int index;
		boolean cover;	//记录是否有覆盖
		public SplitTotle(int index, boolean cover) {
			this.index = index;
			this.cover = cover;
		}
	}
	
	
	
}
