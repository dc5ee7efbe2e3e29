/*
 * Wraps Preferences for the rest of the app, passing most values straight through and building
 * small lists on top of single string entries. Widget name lists, the recent widget-note list kept
 * under WidgetAnim, and the cloud delete list are each stored as one string joined with
 * File.separator. The list methods read that string, split or edit it, and write it back whole.
 * Each write ends in a Preferences commit, and the boolean results report that commit.
 */
package com.android.mznote.data;

import android.content.Context;

import com.android.mznote.tool.RecordTrack;

import java.io.File;

public class DataDeal {

	private Preferences mPreferences = null;
	private Context mContext = null;

	public DataDeal(Context ctx) {
		mContext = ctx;
		mPreferences = new Preferences(mContext);
	}

	public int GetVersionCode() {
		return mPreferences.GetVersionCode();
	}

	public boolean SaveVersionCode(int versionCode) {
		return mPreferences.SaveVersionCode(versionCode);
	}

	public long GetApkSize() {
		return mPreferences.GetApkSize();
	}
	
	public boolean SaveApkSize(long Size) {
		return mPreferences.SaveApkSize(Size);
	}
	
	public boolean SaveWidgetNum(int num) {
		return mPreferences.SaveWidgetNum(num);
	}

	public int GetWidgetNum() {
		return mPreferences.GetWidgetNum();
	}
	
	/**
	 * Appends widgetName to the list under noteName. For example, a stored "3" plus 7 gives "3/7",
	 * and with nothing stored the list becomes "7".
	 */
	public boolean SaveWidgetName(String noteName, int widgetName) {
		String names = mPreferences.GetWidgetName(noteName);
		if (names != null) {
			names += File.separator + widgetName;
		} else {
			names = String.valueOf(widgetName);
		}
		return mPreferences.SaveWidgetName(noteName, names);
	}
	
	/**
	 * Returns null when nothing is stored under noteName, otherwise the split list, so "3/7" gives
	 * {"3","7"}.
	 */
	public String[] GetWidgetName(String noteName) {
		String[] list = null;
		String names = mPreferences.GetWidgetName(noteName);
		if (names != null)
			list = names.split(File.separator);
		return list;
	}
	
	/**
	 * Copies the joined list to the newName key; the entry under oldName is left in place.
	 */
	public boolean UpdateWidgetName(String oldName, String newName) {
		String names = mPreferences.GetWidgetName(oldName);
		return mPreferences.SaveWidgetName(newName, names);
	}
	
	public boolean DeleteWidgetName(String widgetName) {
		return mPreferences.DeleteWidgetName(widgetName);
	}
	
	public boolean SaveWidgetID(String widgetID, String noteName) {
		return mPreferences.SaveWidgetID(widgetID, noteName);
	}
	
	public String GetWidgetID(String widgetID) {
		return mPreferences.GetWidgetID(widgetID);
	}
	
	public boolean DeleteWidgetID(String widgetID) {
		return mPreferences.DeleteWidgetID(widgetID);
	}
	
	public boolean SaveWidgetBg(String widgetBg, int bgID) {
		return mPreferences.SaveWidgetBg(widgetBg, bgID);
	}
	
	public int GetWidgetBg(String widgetBg) {
		return mPreferences.GetWidgetBg(widgetBg);
	}
	
	/**
	 * Puts note first and keeps up to two older entries behind it, so at most three are stored:
	 * old "a/b/c" plus "d" gives "d/a/b". The leading separators on slots 1 and 2 join the parts,
	 * and empty slots add nothing.
	 */
	public boolean SaveWidgetAnim(String note) {
		String[] newNotes = {"", "", ""};
		String oldNote = GetWidgetAnim();
		newNotes[0] = note;
		
		if (oldNote != null) {
			String[] oldNotes = oldNote.split(File.separator);
			newNotes[1] = File.separator + oldNotes[0];
			if (oldNotes.length >= 2)
				newNotes[2] = File.separator + oldNotes[1];
		}
		StringBuilder newNote = new StringBuilder();
		for (String oneNote : newNotes) {
			newNote.append(oneNote);
		}
		return mPreferences.SaveWidgetAnim(newNote.toString());
	}
	
	/**
	 * Splits the stored string and returns one entry; index must be below the entry count.
	 */
	public String GetWidgetAnim(int index) {
		String[] notes = GetWidgetAnim().split(File.separator);
		return notes[index];
	}
	
	public String GetWidgetAnim() {
		return mPreferences.GetWidgetAnim();
	}
	
	/**
	 * Moves note to the front without a length cap: "a/b/c" with "b" gives "b/a/c", while a new
	 * "d" gives "d/a/b/c". Only the first match is blanked, and blank entries are skipped when
	 * rebuilding.
	 */
	public boolean InsertWidgetAnim(String note) {
		String[] oldlist = GetWidgetAnim().split(File.separator);
		for (int i = 0; i < oldlist.length; i++) {
			if (oldlist[i].equals(note)) {
				oldlist[i] = "";
				break;
			}
		}
		StringBuilder newNote = new StringBuilder();
		newNote.append(note);
		for (int i = 0; i < oldlist.length; i++) {
			if (!oldlist[i].equals(""))
				newNote.append(File.separator + oldlist[i]);
		}
		return mPreferences.SaveWidgetAnim(newNote.toString());
	}
	
	/**
	 * For the three-entry layout, blanks the entry at index and moves a separator onto a neighbour
	 * so one separator stays between the rest. From "a/b/c", index 0 gives "b/c", index 1 gives
	 * "a/c" and index 2 gives "a/b".
	 */
	public void DeleteWidgetAnim(int index) {
		String[] oldNotes = GetWidgetAnim().split(File.separator);
		oldNotes[index] = "";
		if (index == 0 && oldNotes.length >= 2) 
			oldNotes[1] += File.separator;
		if (index == 1 && oldNotes.length >= 3) 
			oldNotes[2] = File.separator + oldNotes[2];
		if (index == 2) 
			oldNotes[1] = File.separator + oldNotes[1];
		StringBuilder newNote = new StringBuilder();
		for (String oneNote: oldNotes) {
			newNote.append(oneNote);
		}
		RecordTrack.d("newNote.toString()=" + newNote.toString());
		mPreferences.SaveWidgetAnim(newNote.toString());
	}
	
	/**
	 * Removes by text: "note/" if present, else bare "note", then any leftover occurrence, so
	 * "a/b/c" minus "b" gives "a/c". Returns false without writing when the list is null, empty or
	 * lacks note.
	 */
	public boolean DeleteWidgetAnim(String note) {
		boolean result = false;
		String oldNotes = GetWidgetAnim();
		if (oldNotes != null && !oldNotes.equals("")) {
			int index = oldNotes.indexOf(note);
			if (index>= 0 ) {
				if (oldNotes.indexOf(note + File.separator) >= 0)
					oldNotes = oldNotes.replace(note + File.separator, "");
				else
					oldNotes = oldNotes.replace(note, "");
				
				if (oldNotes.indexOf(note) >= 0)
					oldNotes = oldNotes.replace(note, "");
				RecordTrack.d("oldNotes=" + oldNotes);
				mPreferences.SaveWidgetAnim(oldNotes);
				result = true;
			}
		}
		return result;
	}
	
	public boolean SaveDialogNetwork(boolean isAgain) {
		return mPreferences.SaveDialogNetwork(isAgain);
	}
	
	public boolean GetDialogNetwork() {
		return mPreferences.GetDialogNetwork();
	}
	
	public long GetDexExpire() {
		return mPreferences.GetDexExpire();
	}

	public boolean SaveDexExpire(long time) {
		return mPreferences.SaveDexExpire(time);
	}

	public String GetDexName() {
		return mPreferences.GetDexName();
	}
	
	public boolean SaveDexName(String dexName) {
		return mPreferences.SaveDexName(dexName);
	}
	
	public boolean SaveAuthorization(String authorization) {
		return mPreferences.SaveAuthorization(authorization);
	}
	
	public String GetAuthorization() {
		return mPreferences.GetAuthorization();
	}
	
	public boolean DeleteAuthorization() {
		return mPreferences.DeleteAuthorization();
	}
	
	public boolean SaveLoginUser(String user) {
		return mPreferences.SaveLoginUser(user);
	}
	
	public String GetLoginUser() {
		return mPreferences.GetLoginUser();
	}
	
	public boolean DeleteLoginUser() {
		return mPreferences.DeleteLoginUser();
	}
	
	public boolean GetAutoSyn() {
		return mPreferences.GetAutoSyn();
	}
	
	public boolean SaveAutoSyn(boolean autoSyn) {
		return mPreferences.SaveAutoSyn(autoSyn);
	}
	
	public String GetDeleteNotes() {
		return mPreferences.GetDeleteNotes();
	}
	
	/**
	 * Returns true without writing when indexOf already finds note in the stored string. A missing
	 * or empty list stores note alone; otherwise "x" plus "y" gives "x/y".
	 */
	public boolean SaveDeleteNotes(String note) {
		String notes = mPreferences.GetDeleteNotes();
		if (notes != null && !("".equals(notes))) {
			if (notes.indexOf(note) >= 0) {
				return true;
			}
			return mPreferences.SaveDeleteNotes(notes + File.separator + note);
		} else {
			return mPreferences.SaveDeleteNotes(note);
		}
		
	}
	
	/**
	 * Removal depends on where note starts. At position 0 it drops "note/" (or bare "note");
	 * further in it drops "/note", so "x/y/z" minus "y" gives "x/z". Returns false and writes
	 * nothing when note is absent.
	 */
	public boolean DeleteOneNote(String note) {
		boolean result = false;
		String notes = mPreferences.GetDeleteNotes();
		int index = notes.indexOf(note);
		if (index == 0) {
			result = true;
			if (notes.indexOf(note + File.separator) >= 0)
				notes = notes.replace(note + File.separator, "");
			else
				notes = notes.replace(note, "");
			mPreferences.SaveDeleteNotes(notes);
		} else if (index > 0) {
			result = true;
			notes = notes.replace(File.separator + note, "");
			mPreferences.SaveDeleteNotes(notes);
		}
		return result;
	}
	
	public boolean SaveBeat() {
		return mPreferences.SaveBeat();
	}
	
	public boolean GetBeat() {
		return mPreferences.GetBeat();
	}
	
	public boolean SaveIntroduct() {
		return mPreferences.SaveIntroduct();
	}
	
	public boolean GetIntroduct() {
		return mPreferences.GetIntroduct();
	}
	
	public boolean SaveAdDayList(String dayList) {
	    return mPreferences.SaveAdDayList(dayList);
	}
	
	public String GetAdDayList() {
	    return mPreferences.GetAdDayList();
	}
}
