/*
 * Stand-in for the WeChat SDK, which no registry here serves: only the members this app calls.
 * It stands for the WeChat app on the device (package com.tencent.mm); see WXApi.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String title;
	public byte[] thumbData;
}
