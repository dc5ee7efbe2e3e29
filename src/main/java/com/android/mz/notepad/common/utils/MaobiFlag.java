/*
 * Marker character in the NCharBase hierarchy that carries only the string field fid, set at
 * construction.
 */
package com.android.mz.notepad.common.utils;

import com.android.mz.notepad.note_edit.model.NCharBase;

class MaobiFlag extends NCharBase{

	private static final long serialVersionUID = 1L;
	
	public String fid;
	public MaobiFlag(String fid){
		this.fid = fid;
	}

	@Override
	public NCharBase clone() {
		return null;
	}

	@Override
	public void clearCache() {
	}

}
