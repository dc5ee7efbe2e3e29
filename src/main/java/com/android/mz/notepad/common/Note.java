/*
 * Wraps one note folder and derives its timestamp, completeness and renamed path from the files in
 * it. dateTime prefers the millisecond count in LAST_MODIFIED, falling back to the folder's
 * modification time; toDate re-parses dateStr at millisecond precision for sorting.
 */
package com.android.mz.notepad.common;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.common.utils.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Date;

public class Note implements Serializable {

	private static final long serialVersionUID = 1L;

	public File noteFolder;

	public Note(File noteFolder) {
		super();
		this.noteFolder = noteFolder;
	}

	public Date toDate() {
		return TimeUtil.parseDay(dateStr(), "yyyyMMddHHmmssSSS");
	}

	public long dateTime() {
		long time;

		File lastTimeFile = new File(noteFolder, "LAST_MODIFIED");

		if (lastTimeFile.exists()) {
			try {

				FileInputStream is = new FileInputStream(lastTimeFile);

				// Reads the whole file in one call sized by its length; Long.parseLong rejects
				// surrounding whitespace, so text such as "123\n" throws and the folder's
				// modification time is used instead.
				byte[] buffer = new byte[(int) lastTimeFile.length()];
				is.read(buffer);
				is.close();

				String timeStr = new String(buffer);

				time = Long.parseLong(timeStr);

			} catch (Exception e) {
				SDUtil.writeLog(e);
				time = noteFolder.lastModified();
			}
		} else {
			time = noteFolder.lastModified();
		}

		return time;
	}

	public String dateStr() {
		long dateTime = dateTime();
		String dateStr = TimeUtil.formatDate(new Date(dateTime),
				"yyyyMMddHHmmssSSS");
		return dateStr;
	}

	public boolean checkIntegrity() {
		try {
			File noteFile = new File(noteFolder, "CORE.note");
			return noteFile.exists();
		} catch (Exception e) {
			SDUtil.writeLog(e);
		}
		return false;
	}

	/**
	 * Matches oldPath anywhere in the folder name; on a match the reference moves to newPath under
	 * the note directory whatever the old parent was, and nothing on disk is renamed.
	 */
	public boolean updateNoteFolderPath(String oldPath, String newPath) {

		if (noteFolder.getName().indexOf(oldPath) >= 0) {
			noteFolder = new File(SDUtil.getNotePath(), newPath);
			return true;
		}
		return false;
	}
}
