/*
 * Holds the text strings that JsonUtils.parse631Json reads from one JSON object; the activity
 * pairs them with pictures by index.
 */
package com.android.mznote.ad.data;

import com.android.mznote.tool.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Page631 {
	static public final String TEXT="text";
	public ArrayList<String> mListText = null;
	
	public Page631(JSONObject page631) {
		mListText = new ArrayList<String>();
		JsonUtils.parse631Json(this, page631);
	}
}
