/*
 * Keeps all app settings in one private SharedPreferences file named "Configure", opened once in
 * the constructor. Each Save or Delete method opens an editor, puts or removes one key, and
 * returns commit(), which writes synchronously and reports success. Each Get method reads with a
 * fixed default of 0, false or null. Fixed keys such as "VersionCode" share the file with
 * caller-supplied keys used by the widget methods, so a widget key must not equal any fixed key or
 * it would replace that value.
 */
package com.android.mznote.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	private SharedPreferences mPreferences = null;
	private Context context = null;

	/**
	 * Key for the cloud delete list, which DataDeal keeps as one separator-joined string.
	 */
	static private final String CLOUD_DELETE_LIST = "CloudDeleteList";

	/**
	 * Package-private, so only classes in this package such as DataDeal create it.
	 */
	Preferences(Context context) {
		this.context = context;
		mPreferences = this.context.getSharedPreferences("Configure",
				Context.MODE_PRIVATE);
	}

	public boolean SaveVersionCode(int versionCode) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("VersionCode", versionCode);
		return editor.commit();
	}

	public int GetVersionCode() {
		// Reads 0 when no version has been saved yet.
		return mPreferences.getInt("VersionCode", 0);
	}

	public boolean SaveApkSize(long size) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong("Size", size);
		return editor.commit();
	}

	public long GetApkSize() {
		return mPreferences.getLong("Size", 0);
	}

	public boolean SaveWidgetNum(int num) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("WidgetNum", num);
		return editor.commit();
	}

	public int GetWidgetNum() {
		return mPreferences.getInt("WidgetNum", 0);
	}

	/**
	 * noteName itself is the key, so each note has its own entry holding the joined widget list
	 * built by DataDeal.
	 */
	public boolean SaveWidgetName(String noteName, String widgetName) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(noteName, widgetName);
		return editor.commit();
	}

	public String GetWidgetName(String noteName) {
		// The null default lets DataDeal tell a note with no widgets from one that has a stored
		// list.
		return mPreferences.getString(noteName, null);
	}

	public boolean DeleteWidgetName(String widgetName) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.remove(widgetName);
		return editor.commit();
	}

	/**
	 * The widget ID string is the key and the note name is the value.
	 */
	public boolean SaveWidgetID(String widgetID, String noteName) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(widgetID, noteName);
		return editor.commit();
	}

	public String GetWidgetID(String widgetID) {
		return mPreferences.getString(widgetID, null);
	}

	public boolean DeleteWidgetID(String widgetID) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.remove(widgetID);
		return editor.commit();
	}

	/**
	 * widgetBg is used directly as the key; a missing entry reads as 0.
	 */
	public boolean SaveWidgetBg(String widgetBg, int bgID) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(widgetBg, bgID);
		return editor.commit();
	}

	public int GetWidgetBg(String widgetBg) {
		return mPreferences.getInt(widgetBg, 0);
	}

	/**
	 * One joined string of recent widget notes, newest first, as DataDeal arranges it.
	 */
	public boolean SaveWidgetAnim(String notes) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("WidgetAnim", notes);
		return editor.commit();
	}

	public String GetWidgetAnim() {
		return mPreferences.getString("WidgetAnim", null);
	}

	public boolean SaveDialogNetwork(boolean isAgain) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("DialogNetwork", isAgain);
		return editor.commit();
	}

	public boolean GetDialogNetwork() {
		return mPreferences.getBoolean("DialogNetwork", false);
	}

	public long GetDexExpire() {
		return mPreferences.getLong("DexExpire", 0);
	}

	public boolean SaveDexExpire(long time) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong("DexExpire", time);
		return editor.commit();
	}

	public String GetDexName() {
		return mPreferences.getString("DexName", null);
	}
	
	public boolean SaveDexName(String dexName) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("DexName", dexName);
		return editor.commit();
	}
	
	public boolean SaveAuthorization(String authorization) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("Authorization", authorization);
		return editor.commit();
	}

	public String GetAuthorization() {
		return mPreferences.getString("Authorization", null);
	}

	public boolean DeleteAuthorization() {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.remove("Authorization");
		return editor.commit();
	}

	public boolean SaveLoginUser(String user) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("LoginUser", user);
		return editor.commit();
	}

	public String GetLoginUser() {
		return mPreferences.getString("LoginUser", null);
	}

	public boolean DeleteLoginUser() {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.remove("LoginUser");
		return editor.commit();
	}

	public boolean GetAutoSyn() {
		return mPreferences.getBoolean("AutoSyn", false);
	}

	public boolean SaveAutoSyn(boolean autoSyn) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("AutoSyn", autoSyn);
		return editor.commit();
	}

	public String GetDeleteNotes() {
		return mPreferences.getString(CLOUD_DELETE_LIST, null);
	}

	public boolean SaveDeleteNotes(String deleteNotes) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(CLOUD_DELETE_LIST, deleteNotes);
		return editor.commit();
	}

	/**
	 * Only ever stores true; no method in this class clears the key, so once saved, GetBeat
	 * returns true.
	 */
	public boolean SaveBeat() {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("Beat", true);
		return editor.commit();
	}

	public boolean GetBeat() {
		return mPreferences.getBoolean("Beat", false);
	}

	/**
	 * Same one-way flag pattern as SaveBeat, stored under the key "Introduce".
	 */
	public boolean SaveIntroduct() {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("Introduce", true);
		return editor.commit();
	}
	public boolean GetIntroduct() {
		return mPreferences.getBoolean("Introduce", false);
	}

	/**
	 * Stored exactly as given; GetAdDayList returns null until a list has been saved.
	 */
	public boolean SaveAdDayList(String dayList) {
	    SharedPreferences.Editor editor = mPreferences.edit();
	    editor.putString("ad_day_list", dayList);
	    return editor.commit();
	}
	
	public String GetAdDayList() {
	    return mPreferences.getString("ad_day_list", null);
	}
	
}
