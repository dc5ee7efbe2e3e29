/*
 * Stand-in for the WeChat SDK, which no registry here serves: only the members this app calls.
 * It stands for the WeChat app on the device (package com.tencent.mm); see WXApi.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat counts as installed when the device has the package com.tencent.mm; its versionCode is
 * the API level it supports. Each request it accepts is kept in SENT, where a run reads it back.
 */
public class WXApi implements IWXAPI {
	public static final String PACKAGE = "com.tencent.mm";
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	private final Context context;
	private String appId;

	WXApi(Context context) {
		this.context = context;
	}

	private PackageInfo wechat() {
		try {
			return context.getPackageManager().getPackageInfo(PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return isWXAppInstalled();
	}

	@Override
	public void unregisterApp() {
		appId = null;
	}

	@Override
	public boolean openWXApp() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return wechat() != null;
	}

	@Override
	public int getWXAppSupportAPI() {
		PackageInfo info = wechat();
		return info == null ? 0 : info.versionCode;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (appId == null || !isWXAppInstalled()) {
			return false;
		}
		synchronized (SENT) {
			SENT.add(req);
		}
		return true;
	}
}
