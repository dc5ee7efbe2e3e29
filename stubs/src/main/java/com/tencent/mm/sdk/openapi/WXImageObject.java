/*
 * Stand-in for the WeChat SDK, which no registry here serves: only the members this app calls.
 * It stands for the WeChat app on the device (package com.tencent.mm); see WXApi.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

public class WXImageObject implements IMediaObject {
	public byte[] imageData;
	public String imagePath;

	public WXImageObject() {
	}

	// The picture is copied as PNG bytes, so the caller may recycle the bitmap afterwards.
	public WXImageObject(Bitmap bitmap) {
		imageData = Util.bmpToByteArray(bitmap, false);
	}

	public void setImagePath(String path) {
		imagePath = path;
	}
}
