/*
 * Holds the current ranges and returns the widest, the first one on ties, or null when empty.
 */
package com.android.mz.notepad.note_edit.controller;

import java.util.ArrayList;
import java.util.List;

class SingleArr {
	public final List<Single> singles = new ArrayList<Single>();
	
	public Single getMaxLSingle() {
		Single maxS = null;
		if (singles.size()<=0) {
		} else if (singles.size()==1) {
			maxS = singles.get(0);
		} else {
			maxS = singles.get(0);
			for (int i=1;i<singles.size();i++) {
				Single s = singles.get(i);
				if (s.getL()>maxS.getL()) {
					maxS = s;
				}
			}
		}
		return maxS;
	}
}
