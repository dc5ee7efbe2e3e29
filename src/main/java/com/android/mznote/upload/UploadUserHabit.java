/*
 * Sends the records that MzFile has stored, one per HTTP GET, each merged with device and app
 * fields from PhoneInfo, and deletes a stored record only after its send. The loop stops when no
 * record is left, when the response is REST or when connectivity is lost, so the unsent records
 * are kept for a later run.
 */
package com.android.mznote.upload;

import android.content.Context;

import com.android.mznote.tool.JsonUtils;
import com.android.mznote.tool.LogicHttp;
import com.android.mznote.tool.MzFile;
import com.android.mznote.tool.PhoneInfo;
import com.android.mznote.tool.UtilityFunc;

import java.net.URLEncoder;
import java.util.HashMap;

public class UploadUserHabit implements Runnable {
	private Context mContext = null;
	private MzFile mFile = null;
	private LogicHttp mLogicHttp = null;

	public UploadUserHabit(Context context) {
		mContext = context;
		mFile = new MzFile(mContext);
	}

	@Override
	public void run() {
		// Without a connection, nothing is read or built.
		if (!UtilityFunc.IsHaveInternet(mContext)) {
			return;
		}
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
		mLogicHttp = new LogicHttp(mContext);
		mLogicHttp.SetPara("GET");
		while (true) {
			// GetPara yields a stored record's name and content, or null once none remain, which
			// ends the run.
			MzFile.Para para = mFile.GetPara();
			if (para == null) {
				return;
			}
			String content = JsonUtils.MergeJson(para.mContent, regularInfo);
			mLogicHttp.Send("http://stats.example/mznote.txt?json=" + URLEncoder.encode(content), null);
			// The check comes before DeletePara, so a record whose send met REST or a lost
			// connection stays stored and is sent again on the next run.
			if (mLogicHttp.mRespond == LogicHttp.RESPOND.REST || !UtilityFunc.IsHaveInternet(mContext)) {
				return;
			}
			mFile.DeletePara(para.mName);
		}
	}
}
