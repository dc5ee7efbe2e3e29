/*
 * Gives callers a simpler HTTP layer on top of one lazily created HttpConnect. SetPara must run
 * first, since it creates that connection with 60-second timeouts and sets the method; Send and
 * DownLoadFile both use the connection directly. Send rebuilds the shared header map, makes up to
 * three attempts when HttpConnect returns a failure sentinel, and records the outcome in mRespond
 * next to the returned text. DownLoadFile adds a Range header to resume a download.
 */
package com.android.mznote.tool;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;

public class LogicHttp {
	//上传内容总长度限制
	public static final int UPLOAD_CONTENT_LENGTH = 1500;
	//超时时间
	private static final int READ_TIMEOUT = 60 * 1000;
	/**
	 * 60 * 1000 = 60,000 ms, one minute for both connecting and reading.
	 */
	private static final int CONN_TIMEOUT = 60 * 1000;

	private Context mContext = null;
	
	//Http 连接类 动态生成
	private HttpConnect mHttpConnect = null;

	//暂无用
	private String mRequestMethod = null;
	private HashMap<String , String>mRequestProperty = new HashMap<String , String>();
	
	//HTTP响应信息(返回给调用方)
	public RESPOND mRespond = null;
	
	public LogicHttp(Context context) {
		mContext = context;
	}
	
	/**
	 * OK means a body came back, FAIL means HttpConnect returned null, and REST means three
	 * attempts all ended in a failure sentinel.
	 */
	public static enum RESPOND{
		OK,
		FAIL,
		REST,
	}
	
	/**
	 * The connection object is created on the first call only; later calls just change its method.
	 */
	public void SetPara(String RequestMethod){
		this.mRequestMethod = RequestMethod;

		//Http 连接类 动态生成
		if (null == mHttpConnect){
			mHttpConnect = new HttpConnect(mContext, false, READ_TIMEOUT, CONN_TIMEOUT);
		}
		mHttpConnect.SetRequestMethod(RequestMethod);

	}
	
	public String Send(String Url, String PostContent){
		
		//清空标志
		//注意此处MAP属于全局变量，如果并发可能产生不可预料的情况
		mRequestProperty.clear();
		
		//mime
		mRequestProperty.put("Content-Type", "text/xml");
		//utf-8
		mRequestProperty.put("Charset", "UTF-8");
		//length
		if (PostContent != null){
			// Counts UTF-8 bytes, not characters: a two-character Chinese text gives a length of
			// 6. When the content is null, no length header is sent.
			mRequestProperty.put("Content-Length", String.valueOf(PostContent.getBytes(Charset.forName("UTF-8")).length));	
		}

		mHttpConnect.SetRequestProperty(mRequestProperty);
		mHttpConnect.SetUrlContent(Url);
		mHttpConnect.SetPostContent(PostContent);
		
		String RecvString = null;

		//超时计数器
		int timeOutCount = 0;
		
		// A null result fails at once with no retry. Each sentinel counts as one failed attempt:
		// timeout, timeout, then a body returns that body with OK, while three sentinels in a row
		// return null with REST. A body that is exactly "error" (in any case) counts as a failure.
		do {
			RecvString = mHttpConnect.Send();
			
			//发送状态判断
			if (null == RecvString){
				mRespond = RESPOND.FAIL;
				return RecvString;
			}
			//异常处理
			if (RecvString.equalsIgnoreCase(HttpConnect.VND_WAP_WML) 
					|| RecvString.equalsIgnoreCase(HttpConnect.HTTP_RESPONDSE_ERROR)
					|| RecvString.equalsIgnoreCase(HttpConnect.HTTP_SOCKET_TIMEOUT)
					|| RecvString.equalsIgnoreCase(HttpConnect.HTTP_CONNECTION_REFUSED)){
				timeOutCount++;
				//重试3次
				if (timeOutCount >= 3){
					RecvString = null;
					mRespond = RESPOND.REST;
					return RecvString;
				}
				
			}else{
				break;
			}
			
		}while (true);
		
		//之后的服务器响应异常由调用方进行判断
		mRespond = RESPOND.OK;
		
		return RecvString;
		
	}
	
	
	//文件下载
	public boolean DownLoadFile(String url, File xmlFile, long loadSize){
		mRequestProperty.clear();

		int appendFlag = -1;
		if (loadSize >= 0){
			//应用断点下载
			appendFlag = 1;
			mRequestProperty.put("Range", "bytes=" + loadSize + "-");
			RecordTrack.d("loadSize=" + loadSize);
		}
		mHttpConnect.SetRequestProperty(mRequestProperty);
		mHttpConnect.SetUrlContent(url);
		
		return mHttpConnect.DownloadFile(xmlFile, appendFlag >= 0);
	}
	
	
}
