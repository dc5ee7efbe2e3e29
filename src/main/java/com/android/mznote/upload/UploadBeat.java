/*
 * Sends a one-off heartbeat: a single NoteHabitPara with id 0 and the current time is turned into
 * JSON, merged with device and app fields from PhoneInfo, and sent URL-encoded as the json query
 * parameter of an HTTP GET through LogicHttp. Unlike UploadUserHabit, it does not check
 * connectivity first, reads no stored records and never looks at the response.
 */
package com.android.mznote.upload;

import android.content.Context;

import com.android.mz.notepad.common.utils.TimeUtil;
import com.android.mznote.tool.JsonUtils;
import com.android.mznote.tool.LogicHttp;
import com.android.mznote.tool.PhoneInfo;
import com.android.mznote.tool.RecordTrack;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UploadBeat implements Runnable {
	private Context mContext = null;
	private LogicHttp mLogicHttp = null;
	public UploadBeat(Context context) {
		RecordTrack.d("UploadBeat");
		mContext = context;

	}

	@Override
	public void run() {
		// These keys are merged into the JSON by MergeJson; UploadUserHabit sends the same set.
		HashMap<String, String> regularInfo = new HashMap<String, String>();
		regularInfo.put("imei", PhoneInfo.GetImei(mContext));
		regularInfo.put("imsi", PhoneInfo.GetImsi(mContext));
		regularInfo.put("smsc", PhoneInfo.GetSmsc(mContext));
		regularInfo.put("pid", PhoneInfo.GetPid());
		regularInfo.put("cid", PhoneInfo.GetCid(mContext));
		regularInfo.put("apn", PhoneInfo.GetNetType(mContext));
		regularInfo.put("phoneversion",PhoneInfo.GetVerno());
		regularInfo.put("appversioncode",	PhoneInfo.GetAppVersionCode(mContext));// 客户端版本号
		regularInfo.put("appversionname",	PhoneInfo.GetAppVersionName(mContext));// 客户端版本名称
		regularInfo.put("model", PhoneInfo.GetModel());
		
		List<NoteHabitPara> listNotes = new ArrayList<NoteHabitPara>();
		NoteHabitPara noteHabitPara = new NoteHabitPara();
		noteHabitPara.mID = "0";
		noteHabitPara.mStartTime = TimeUtil.formatDate(new Date(System.currentTimeMillis()),"yyyyMMddHHmmss");
		// The stop value is the 14-character start string with the characters 1000 appended, 18
		// characters in all.
		noteHabitPara.mStopTime = noteHabitPara.mStartTime + "1000";
		listNotes.add(noteHabitPara);
		String beatTime  = JsonUtils.CreateJSONObject(listNotes);
		String content = JsonUtils.MergeJson(beatTime, regularInfo);
		
		mLogicHttp = new LogicHttp(mContext);
		mLogicHttp.SetPara("GET");			
		mLogicHttp.Send("http://stats.example/mznote.txt?json=" + URLEncoder.encode(content), null);		
	}
}
