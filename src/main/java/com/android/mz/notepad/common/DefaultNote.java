/*
 * Installs a bundled default note into the notes directory and reinstalls it only when the app
 * carries a newer version. askCopyDefaultNote compares the resource version with defNote_version
 * in notepad.properties, then runs copyDefaultNote followed by updateVersionNo. Both helpers log
 * and swallow their exceptions, so the version is recorded whether or not the copy succeeded.
 */
package com.android.mz.notepad.common;

import android.content.Context;
import android.content.res.AssetManager;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.note_edit.model.NNote;
import com.android.mznote.R;
import com.android.mznote.tool.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class DefaultNote {

	/**
	 * Copies the bundled default note when notepad.properties is missing, or when the version in
	 * the app resources is higher than the one recorded there. Each copy creates a new note
	 * folder. Callers on several threads each make their own instance, so the check and the copy
	 * hold the class lock: one runs at a time.
	 */
	public void askCopyDefaultNote(Context context) {

		File sdDefaultPro = new File(SDUtil.getNotePath(),
				"notepad.properties");

		synchronized (DefaultNote.class) {
			if (sdDefaultPro.exists() == false) {
				copyDefaultNote(context);
				updateVersionNo(sdDefaultPro, context);
			} else {
				// A stored version that cannot be read comes back as 0, so any positive resource
				// version triggers a copy; with "1.0" stored and "1.1" in resources, 1.1 > 1.0
				// copies, while equal values skip.
				float versionNoOldSD = defaultNoteVersionNo(sdDefaultPro);
				float versionNoApk = Float.parseFloat(context
						.getString(R.string.defaultNote_version));
				if (versionNoApk > versionNoOldSD) {
					copyDefaultNote(context);
					updateVersionNo(sdDefaultPro, context);
				}
			}
		}

	}

	/**
	 * Returns 0 on any failure, including a missing key, where getProperty yields null and
	 * parseFloat throws.
	 */
	private float defaultNoteVersionNo(File sdDefaultPro) {
		float versionNo = 0;
		try {

			Properties pro = new Properties();
			FileInputStream is = new FileInputStream(sdDefaultPro);
			pro.load(is);
			String versionStr = pro.getProperty("defNote_version");
			is.close();

			versionNo = Float.parseFloat(versionStr);

		} catch (Exception e) {
			SDUtil.writeLog(e);
		}
		return versionNo;
	}

	private void copyDefaultNote(Context context) {
		try {
			NNote newNNote = NNote.newNNote();
			// zip
			AssetManager am = context.getResources().getAssets();
			InputStream is = am.open("defaultNote.zip");
			File noteFolder = newNNote.noteFolder();
			// The zip lands inside the new note's own folder, is extracted in place and then
			// deleted, leaving only its contents there.
			File file = new File(noteFolder, "defaultNote.zip");
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] b = new byte[1024];
			int len = 0;

			while ((len = is.read(b, 0, 1024)) != -1) {
				fos.write(b, 0, len);
			}
			is.close();
			fos.flush();
			fos.close();

			ZipUtils.upZipFile(file, newNNote.noteFolder().getPath());
			newNNote.updateLastModified(System.currentTimeMillis());
			file.delete();

		} catch (Exception e) {
			SDUtil.writeLog(e);
		}

	}

	/**
	 * Creates an empty file first so the load has something to read, and loads the existing
	 * properties so keys other than defNote_version survive the rewrite.
	 */
	private void updateVersionNo(File sdDefaultPro, Context context) {
		try {

			if (sdDefaultPro.exists() == false) {
				sdDefaultPro.createNewFile();
			}

			Properties pro = new Properties();
			FileInputStream is = new FileInputStream(sdDefaultPro);
			pro.load(is);
			float versionNo = Float.parseFloat(context
					.getString(R.string.defaultNote_version));
			// The value is the float's string form, so a resource version of "2" is stored as
			// "2.0".
			pro.setProperty("defNote_version", versionNo + "");

			// Opening the output stream truncates the file; this comes only after load has
			// finished, so the properties already in memory are written back whole.
			FileOutputStream fos = new FileOutputStream(sdDefaultPro);
			pro.store(fos, null);
			is.close();
			fos.flush();
			fos.close();

		} catch (Exception e) {
			SDUtil.writeLog(e);
		}

	}
}
