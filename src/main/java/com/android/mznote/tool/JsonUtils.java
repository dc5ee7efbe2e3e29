/*
 * JSON helpers built on org.json. They serialize note usage records into a Notes array, merge
 * string pairs into an existing object, read typed values by key, and split and fill the paged
 * data objects. Failures are logged through RecordTrack and never thrown. Unparseable input gives
 * null, except in MergeJson, which returns its input. When a later field is missing, an object or
 * list is left partly filled.
 */
package com.android.mznote.tool;

import com.android.mznote.ad.data.Page63;
import com.android.mznote.ad.data.Page631;
import com.android.mznote.upload.NoteHabitPara;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	//将List<NoteHabitPara>转换为JsonObject
	public static String CreateJSONObject(List<NoteHabitPara> ListNotePara){
		JSONObject JsonObj = new JSONObject();
 		
		try {
			JSONObject JObj = null;
			JSONArray Notes = new JSONArray();

			// Each record becomes an object with id, Start and Stop. SysIME, HandIME and SpeedIME
			// arrays are added only when the matching list is non-null.
			for( NoteHabitPara notePara : ListNotePara ){
				JObj = new JSONObject(); 
				JObj.put("id", notePara.mID);
				JObj.put("Start", notePara.mStartTime);
				JObj.put("Stop", notePara.mStopTime);
				
				if (notePara.mSystemIME != null){
					JSONArray SysIME = new JSONArray();
					for (String para : notePara.mSystemIME){
						SysIME.put(para);
					}
					JObj.put("SysIME", SysIME);
				}
				
				if (notePara.mHandIME != null){
					JSONArray HandIME = new JSONArray();
					for (String para : notePara.mHandIME){
						HandIME.put(para);
					}
					JObj.put("HandIME", HandIME);
				}

				if (notePara.mSpeedIME != null){
					JSONArray SpeedIME = new JSONArray();
					for (String para : notePara.mSpeedIME){
						SpeedIME.put(para);
					}
					JObj.put("SpeedIME", SpeedIME);
				}
				
				Notes.put(JObj);
			}
			
			// An empty input list gives "{}" with no Notes key at all, not an empty array.
			if (Notes.length() > 0){
				JsonObj.put("Notes", Notes);
			}
			
		} catch (JSONException e) {
			RecordTrack.d("CreateJSONObject catch:" + e.getMessage());
			return null;
		}
		
		return JsonObj.toString();
	}

	//Json融合(Add里的空或null会忽略)
	public static String MergeJson(String jsonOrg, Map<String, String>mapAdd){
		JSONObject jObj = null;
		
		try {
			// jsonOrg must be a JSON object string, and mapAdd must be non-null.
			jObj = new JSONObject(jsonOrg);
			
			Iterator<Map.Entry<String, String>> iter = mapAdd.entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry<String, String> entry = iter.next(); 
			    // Null, empty and "null" values, the last in any case such as "NULL", are skipped,
			    // so they never add or overwrite a key. Example: {"a":"1"} merged with a=null and
			    // b=2 gives {"a":"1","b":"2"}.
			    if (entry.getValue() != null 
			    		&& !entry.getValue().toString().equalsIgnoreCase("") 
			    		&& !entry.getValue().toString().equalsIgnoreCase("null")){
			    	// Existing keys are replaced, and every value is stored as a JSON string.
			    	jObj.put(entry.getKey().toString(), entry.getValue().toString());
			    }
			}
			
		} catch (JSONException e) {
			RecordTrack.d("MergeJson:" + e.getMessage());
			return jsonOrg;
		}
		
		return jObj.toString();
	}
	
	public enum TYPE{
		INT,
		LONG,
		STRING
	}
	//解析Json
	public static Map<String, Object> parseJSON(String JSONString, Map<String, TYPE>keyMap){
		Map<String, Object> returnMap = new HashMap<String, Object>();
		
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(JSONString);
		} catch (Exception e1) {
			RecordTrack.d("parseJSON:" + e1.getMessage());
			// Returns null, not an empty map, when the text is not a JSON object. Null therefore
			// means unparseable, while an empty map means no key could be read.
			return null;
		}
		
		Iterator<Map.Entry<String, TYPE>> iter = keyMap.entrySet().iterator(); 
		while (iter.hasNext()) { 
		    Map.Entry<String, TYPE> entry = iter.next(); 
		    // Each key is read with the getter for its declared type. org.json converts where it
		    // can, so a string "12" read as INT gives 12. A missing key or failed conversion is
		    // logged and left out of the map, so callers must check containsKey.
		    switch (entry.getValue()) {
				case INT: {
					try {
						returnMap.put(entry.getKey().toString(), jsonObj.getInt(entry.getKey().toString()));
					} catch (Exception e) {
						RecordTrack.d("parseJSON:" + e.getMessage());
					}
					break;
				}
				case LONG: {
					try {
						returnMap.put(entry.getKey().toString(), jsonObj.getLong(entry.getKey().toString()));
					} catch (Exception e) {
						RecordTrack.d("parseJSON:" + e.getMessage());
					}
					break;
				}
				case STRING: {
					try {
						returnMap.put(entry.getKey().toString(), jsonObj.getString(entry.getKey().toString()));
					} catch (Exception e) {
						RecordTrack.d("parseJSON:" + e.getMessage());
					}
					break;
				}
			}
		} 
		
		return returnMap;
	}
	
	
	//广告分页 分页使用
	public static List<String> parseAdDayJson(String jsonBom){
		List<String> listJson = new ArrayList<String>();
		
		JSONObject jsonObj = null;
		try {
			//去掉开头的BOM
			if (jsonBom != null && jsonBom.startsWith("\uFEFF")){
				jsonBom = jsonBom.substring(1);
			}
			// Null input also ends up here and returns null, which is different from an empty
			// list.
			jsonObj = new JSONObject(jsonBom);
		} catch (Exception e) {
			RecordTrack.d("parseAdDayJson:" + e.getMessage());
			return null;
		}
		
		try {
			// Each element of the "63" array is re-serialized as its own JSON string. A missing
			// array gives an empty list, and a non-object element stops the loop but keeps the
			// earlier ones.
			JSONArray jsonArry = jsonObj.getJSONArray("63");
			int length = jsonArry.length();
			for (int i = 0; i < length; i++){
				listJson.add(jsonArry.getJSONObject(i).toString());
			}
			
		} catch (Exception e) {
			RecordTrack.d("parseAdDayJson:" + e.getMessage());
		}
		
		return listJson;
	}	
	
		
	public static void parse63Json(Page63 page63, String json){
		JSONObject jsonObj = null;
		try {
			// On unparseable input page63 is left untouched.
			jsonObj = new JSONObject(json);
		} catch (Exception e) {
			RecordTrack.d("parse63Json:" + e.getMessage());
			return;
		}
		
		try {
			// page63 is filled in place in the order path, text, pic, then 631. An exception stops
			// at that step and leaves the earlier fields set; text and pics are appended to the
			// existing lists.
			page63.mPath = jsonObj.getString("path");
			
			JSONArray jsonTextArry = jsonObj.getJSONArray("text");
			int length = jsonTextArry.length();
			for (int i = 0; i < length; i++){
				page63.mListText.add(jsonTextArry.getString(i));
			}
			
			JSONArray jsonPicArry = jsonObj.getJSONArray("pic");
			// pic and size are paired by index, so size needs at least as many entries as pic; a
			// shorter size array throws partway through the loop.
			JSONArray jsonSizeArry = jsonObj.getJSONArray("size");
			length = jsonPicArry.length();
			for (int i = 0; i < length; i++){
				// page63.new ties each PIC to this page63 instance, since PIC is an inner class.
				Page63.PIC pic = page63.new PIC(
						jsonPicArry.getString(i), 
						jsonSizeArry.getString(i));
				page63.mListPic.add(pic);
			}
			
			Page631 page631 = new Page631(jsonObj.getJSONObject("631"));
			
			// mPage631 is assigned only after the Page631 constructor returns without error.
			page63.mPage631 = page631;
			
		} catch (Exception e) {
			RecordTrack.d("parse63Json:" + e.getMessage());
		}
	}	

	
	//解析631内容
	public static void parse631Json(Page631 page631, JSONObject jsonObj){
		try {
			// Appends to page631's existing text list rather than replacing it. A missing text
			// array leaves the list unchanged.
			JSONArray jsonTextArry = jsonObj.getJSONArray("text");
			int length = jsonTextArry.length();
			for (int i = 0; i < length; i++){
				page631.mListText.add(jsonTextArry.getString(i));
			}

		} catch (Exception e) {
			RecordTrack.d("parse631Json:" + e.getMessage());
		}
	}
	

}
