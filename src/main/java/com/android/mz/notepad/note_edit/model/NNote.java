/*
 * One note on storage: a folder named by noteId under the note path, holding CORE.note as JSON and
 * a LAST_MODIFIED timestamp. nSerialize turns the page's characters into saved NCharContext
 * entries, with keyboard characters going through NCharStringConver, then bumps noteVersion and
 * writes the whole object. checkNoteVersion lets a caller refuse a note written in a newer format
 * before opening it.
 */
package com.android.mz.notepad.note_edit.model;

import com.android.mz.notepad.common.utils.JsonUtil;
import com.android.mz.notepad.common.utils.NoteUtils;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.note_edit.Constant;
import com.android.mz.notepad.note_edit.model.touch.NCharTouchPack;
import com.android.mz.notepad.note_edit.model.utils.NCharStringConver;
import com.android.mznote.tool.MzFile;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 一篇笔记: 目录名即noteId, 内容保存在目录下的CORE.note(JSON)
 */
public class NNote implements Serializable {

	private static final long serialVersionUID = 1L;

	public String noteId;
	public List<NCharContext> nchars;
	// 笔记格式版本
	public float version = Constant.NOTE_VERSION;
	// 编辑版本: 新建为1, 每次保存加1
	private int noteVersion;

	/**
	 * 新建笔记并创建它的目录
	 */
	public static NNote newNNote() {
		NNote nnote = new NNote();
		// A random UUID keeps folder names distinct. The NoteUtils.INFIX and 0 suffix are appended
		// as given.
		nnote.noteId = UUID.randomUUID().toString() + NoteUtils.INFIX + 0;
		nnote.nchars = new ArrayList<NCharContext>();
		nnote.noteVersion = 1;
		// The folder is created at once, so the first save can open CORE.note and LAST_MODIFIED
		// inside it.
		nnote.noteFolder().mkdirs();
		return nnote;
	}

	public static File noteFolder(String id) {
		return new File(SDUtil.getNotePath(), id);
	}

	public File noteFolder() {
		return noteFolder(noteId);
	}

	/**
	 * 笔记格式不高于本程序的版本时才能打开; 读不到版本时视为可以打开
	 */
	public static boolean checkNoteVersion(File folder) {
		try {
			String json = new MzFile().OutputStreamFromFile(new File(folder, "CORE.note"));
			// Parsed as a plain map, so fields this code does not know about do not stop the
			// version from being read.
			Object version = new ObjectMapper().readValue(json, Map.class).get("version");
			// A missing or non-numeric version counts as openable. A number greater than
			// Constant.NOTE_VERSION is refused, and one equal to it is accepted.
			return !(version instanceof Number) || ((Number) version).floatValue() <= Constant.NOTE_VERSION;
		} catch (Exception e) {
			SDUtil.writeLog(e);
			// A missing file or bad JSON is logged and treated as openable, not as an error.
			return true;
		}
	}

	public int getNoteVersion() {
		return noteVersion;
	}

	public void setNoteVersion(int noteVersion) {
		this.noteVersion = noteVersion;
	}

	public void updateLastModified(long time) throws Exception {
		FileOutputStream fos = new FileOutputStream(new File(noteFolder(), "LAST_MODIFIED"));
		// Stores the milliseconds as decimal text in the platform default charset and replaces any
		// earlier content.
		fos.write(String.valueOf(time).getBytes());
		fos.close();
	}

	/**
	 * 把页面字符转为保存格式写入CORE.note
	 */
	public NNote nSerialize(List<NCharBase> pageChars) throws Exception {
		List<NCharBase> chars = new ArrayList<NCharBase>(pageChars);
		List<NCharContext> list = new ArrayList<NCharContext>();
		NCharStringConver conver = new NCharStringConver();
		// The loop runs over a copy, so the caller's list itself is not iterated.
		for (NCharBase nchar : chars) {
			if (nchar instanceof NCharKeyboard2) {
				conver.conver((NCharKeyboard2) nchar, list);
				continue;
			}
			// The converter is called with null before each non-keyboard character and once after
			// the loop. This gives it a point to close any pending keyboard run, so the saved
			// order matches the page order.
			conver.conver(null, list);
			if (nchar instanceof NCharMaobi2Pack) {
				// Each saved entry is a clone carrying the wrapper's color c, so the wrapper's
				// inner object is left unchanged. Types not handled here get no saved entry.
				NCharMaobi2 maobi2 = (NCharMaobi2) ((NCharMaobi2Pack) nchar).getMaobi2().clone();
				maobi2.c = nchar.c;
				list.add(new NCharContext(maobi2));
			} else if (nchar instanceof NCharPicPack) {
				NCharPic pic = (NCharPic) ((NCharPicPack) nchar).nCharPic.clone();
				pic.c = nchar.c;
				list.add(new NCharContext(pic));
			} else if (nchar instanceof NCharTouchPack) {
				NCharTouch touch = (NCharTouch) ((NCharTouchPack) nchar).getNchar().clone();
				touch.c = nchar.c;
				list.add(new NCharContext(touch));
			}
		}
		conver.conver(null, list);
		nchars = list;
		// Incremented before toJson runs. Example: a new note starts at 1 and holds 2 when its
		// first save is written.
		noteVersion++;
		FileOutputStream fos = new FileOutputStream(new File(noteFolder(), "CORE.note"));
		fos.write(JsonUtil.buildNonNullUtils().toJson(this).getBytes());
		fos.close();
		// LAST_MODIFIED is written only after CORE.note has been written and closed; a failure
		// there skips it.
		updateLastModified(System.currentTimeMillis());
		return this;
	}
}
