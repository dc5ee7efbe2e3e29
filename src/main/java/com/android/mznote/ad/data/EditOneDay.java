/*
 * Loads one day's ad pages. It reads edit.jason from the day's folder under MzNoteAd on the SD
 * path, lets JsonUtils split the text into one JSON string per page, and builds a Page63 for each
 * string, tagged with the day.
 */
package com.android.mznote.ad.data;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.tool.JsonUtils;
import com.android.mznote.tool.MzFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditOneDay {
	public static final String PAGE_63 = "63";
	public ArrayList<Page63> mPage63s = null;
	public String mDay = null;
	
	public EditOneDay(String day) {
		mDay = day;
		mPage63s = new ArrayList<Page63>();
		
		String path = SDUtil.getSDPath() + "/MzNoteAd/" + day + File.separator + "edit.jason";
		MzFile mzFile = new MzFile();
		String strEdit = mzFile.OutputStreamFromFile(new File(path));

        List<String> list = JsonUtils.parseAdDayJson(strEdit);
        for (String page63 : list)
            mPage63s.add(new Page63(day, page63));
	}
}
