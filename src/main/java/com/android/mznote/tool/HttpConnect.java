/*
 * Sends one HTTP request at a time through HttpURLConnection and returns the response as text or
 * saves it to a file. A caller builds it with a cache flag and timeouts, sets the URL, method,
 * headers and optional body through the setters, and then calls Send (which dispatches to Get or
 * Post) or DownloadFile. The constructor decides once, from the network type, whether Get and Post
 * go through a fixed HTTP proxy; DownloadFile always connects directly. Get and Post return the
 * body joined into one line, one of the public sentinel strings for a WAP page, a non-200 status,
 * a timeout or a refused connection, or null for any other exception. The connection and stream
 * fields are reused by each call, so one instance serves one request at a time.
 */
package com.android.mznote.tool;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpConnect {
	// wap代理方式的ip和端口
	public static final String WAP_PROXY = "10.0.0.172";
	/**
	 * Kept as text and turned into a number with Integer.parseInt each time a proxied connection
	 * opens.
	 */
	public static final String WAP_PORT = "80";
	// APN类型
	public static final String APN_WAP = "wap";
	/**
	 * When a response body contains this text anywhere, Get and Post return this constant instead
	 * of the body.
	 */
	public static final String VND_WAP_WML = "vnd.wap.wml";
	public static final String UTF8 = "utf-8";
	
	public static final String HTTP_MODE_POST = "POST";
	public static final String HTTP_MODE_GET = "GET";
	
	/**
	 * Sentinel results. The timeout value is matched against the exception's toString, which
	 * begins with the class name, so "java.net.SocketTimeoutException: Read timed out" matches;
	 * the refused value matches a message such as "...: Connection refused".
	 */
	public static final String HTTP_RESPONDSE_ERROR = "error";
	public static final String HTTP_SOCKET_TIMEOUT = "java.net.SocketTimeoutException";
	public static final String HTTP_CONNECTION_REFUSED = "Connection refused";
	
	
	/**
	 * Per-instance connection state, replaced by each request and left holding the last one's
	 * objects.
	 */
	private URL url;
	private HttpURLConnection httpUC = null;
	private InputStream dataIS = null;
	private InputStreamReader dataISR = null;
	private BufferedReader dataBr = null;
	private StringBuilder dataRec = null;
	private DataOutputStream dataOS = null;
	
	private Context mContext = null;

	
	//辅助Para 使用时须保证赋值到位
	//是否读取缓存
	private boolean mUseCaches = false;
	//Post or Get
	private String mRequestMethod = null;
	/**
	 * Timeouts in milliseconds, passed straight to HttpURLConnection, where 0 means wait without
	 * limit.
	 */
	private int mReadTimeout = 0;
	private int mConnTimeout = 0;
	/**
	 * The setter stores the caller's map itself, so later changes to that map affect the next
	 * request. It must be non-null before any request, because every request iterates it without a
	 * check.
	 */
	private HashMap<String , String>mRequestProperty = null;
	private String mUrlContent = null;
	private String mPostContent = null;
	//是否接收全部响应
	private boolean mIsReceiveAll = true;

	//是否为代理
	private boolean mIsProxy = false; 

	/**
	 * The proxy choice is fixed here: a network type containing "wap" switches on the proxy, while
	 * null or any other type means a direct connection. A later network change does not update it.
	 */
	public HttpConnect(Context context, boolean useCaches, int readTimeout, int connTimeout) {
		
		this.mContext = context;
		this.mUseCaches = useCaches;
		this.mReadTimeout = readTimeout;
		this.mConnTimeout = connTimeout;

		//判断是否代理方式
		String netType = PhoneInfo.GetNetType(mContext);
		if (netType != null){
			//加入wap关键字的流转方式
			if (netType.indexOf(APN_WAP) >= 0){
				mIsProxy = true;
			}
		}
	}
	
	public void SetUrlContent(String UrlContent){
		mUrlContent = UrlContent;
	}
	
	public void SetPostContent(String PostContent){
		mPostContent = PostContent;
	}
	
	public void SetRequestProperty(HashMap<String , String> RequestProperty){
		mRequestProperty = RequestProperty;
	}

	public void SetRequestMethod(String RequestMethod){
		mRequestMethod = RequestMethod;
	}
	
	/**
	 * The method match ignores case, so "get" works too. A null or other method returns null, the
	 * same result as an unclassified failure.
	 */
	public String Send(){
		if (HTTP_MODE_GET.equalsIgnoreCase(mRequestMethod)){
			return Get();
		}
		
		if (HTTP_MODE_POST.equalsIgnoreCase(mRequestMethod)){
			return Post();
		}
		
		return null;
	}
	
	public String Get(){
		RecordTrack.d("Get urlContent:" + mUrlContent);
		// A fresh builder, so text from an earlier response is never carried into this one.
		dataRec = new StringBuilder();

		try {
			// 创建URL对象
			url = new URL(mUrlContent);

			// 把这个URL对象交给 HttpURLConnection 去处理
			//wap的特殊处理方式: the WAP proxy serves this connection alone
			if (mIsProxy){
				httpUC = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(WAP_PROXY, Integer.parseInt(WAP_PORT))));
			} else {
				httpUC = (HttpURLConnection) url.openConnection();
			}

			// 设置限制
			httpUC.setDoInput(true); // 设置输入流采用字节流
			// No output stream for GET; the request has no body.
			httpUC.setDoOutput(false); // 设置输出流采用字节流
			httpUC.setUseCaches(mUseCaches); // 设置缓存
			httpUC.setConnectTimeout(mConnTimeout); // 设置连接建立的超时时间
			httpUC.setRequestMethod(HTTP_MODE_GET); // 设置使用标准的GET的方式登陆
			httpUC.setReadTimeout(mReadTimeout); // 设置从主机读取数据的超时时间


			//设置property
			Iterator<Map.Entry<String, String>> iter = mRequestProperty.entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry<String, String> entry = iter.next(); 
			    httpUC.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
			} 

			// The first getResponseCode sends the request; the second call in the if reuses the
			// status already read.
			RecordTrack.d("getResponseCode=" + httpUC.getResponseCode());
			if (httpUC.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 从服务器获得一个输入流
				dataIS = httpUC.getInputStream();
				
				// 构建输出流读取新的行
				dataISR = new InputStreamReader(dataIS, UTF8);
				dataBr = new BufferedReader(dataISR);
				String line = null;
				
				// readLine drops line breaks, so a body "a\nb" is returned as "ab". With
				// mIsReceiveAll true it reads to the end; if it were false it would stop after the
				// first line.
				do {
					line = dataBr.readLine();
					if (line !=null ){
						dataRec.append(line);
					}else{
						break;
					}
				} while (mIsReceiveAll);
				RecordTrack.d("receive data is " + dataRec.toString());
				dataIS.close();
				httpUC.disconnect();
				
				//判断特殊报文
				if (dataRec.toString().indexOf(VND_WAP_WML) >= 0){
					RecordTrack.d(VND_WAP_WML);
					return VND_WAP_WML;
				}else{
					return dataRec.toString();
				}
				
			} else {
				// Any status other than 200 (for example 404 or 500) is reported only as the
				// "error" sentinel, without the code.
				httpUC.disconnect();
				
				return HTTP_RESPONDSE_ERROR;
			}

		} catch (Exception e) {

			// Only timeouts and refused connections are told apart; any other exception falls
			// through to the null return below.
			RecordTrack.d("httpGetSendData Exception:" + e);
			if (httpUC != null){
				httpUC.disconnect();
			}

			//通信超时异常判定
			if (e.toString().indexOf(HTTP_SOCKET_TIMEOUT) >= 0){
				return HTTP_SOCKET_TIMEOUT;
			}

			//连接被拒绝判定
			if (e.toString().indexOf(HTTP_CONNECTION_REFUSED) >= 0){
				return HTTP_CONNECTION_REFUSED;
			}
		}
		return null;
	}
	
	/**
	 * Works like Get but writes mPostContent as the request body before reading the status. A null
	 * body makes getBytes throw a NullPointerException, whose text matches neither sentinel, so
	 * the method returns null.
	 */
	public String Post() {
		RecordTrack.d("Post urlContent:" + mUrlContent);
		RecordTrack.d("Post PostContent=" + mPostContent);

		dataRec = new StringBuilder();
		
		try {
			// 创建URL对象
			url = new URL(mUrlContent);

			// 把这个URL对象交给 HttpURLConnection 去处理
			//wap的特殊处理方式: the WAP proxy serves this connection alone
			if (mIsProxy){
				httpUC = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(WAP_PROXY, Integer.parseInt(WAP_PORT))));
			} else {
				httpUC = (HttpURLConnection) url.openConnection();
			}
			
			// 设置限制
			httpUC.setDoInput(true); // 设置输入流采用字节流
			httpUC.setDoOutput(true); // 设置输出流采用字节流
			httpUC.setUseCaches(mUseCaches); // 设置缓存
			httpUC.setConnectTimeout(mConnTimeout); // 设置连接建立的超时时间
			httpUC.setRequestMethod(HTTP_MODE_POST); // 设置使用标准的POST的方式登陆
			httpUC.setReadTimeout(mReadTimeout); // 设置从主机读取数据的超时时间
			
			
			//设置property
			Iterator<Map.Entry<String, String>> iter = mRequestProperty.entrySet().iterator(); 
			while (iter.hasNext()) { 
			    Map.Entry<String, String> entry = iter.next(); 
			    httpUC.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
			} 

			// 建立输出流
			dataOS = new DataOutputStream(httpUC.getOutputStream());
			// Encodes as UTF-8, the same encoding LogicHttp uses to compute Content-Length, so the
			// header matches the bytes sent.
			dataOS.write(mPostContent.getBytes("UTF-8")); 
			dataOS.flush();

			RecordTrack.d("getResponseCode=" + httpUC.getResponseCode());
			if (httpUC.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 从服务器获得一个输入流
				dataIS = httpUC.getInputStream();
				
				// 构建输出流读取新的行
				dataISR = new InputStreamReader(dataIS, UTF8);
				dataBr = new BufferedReader(dataISR);
				String line = null;
				
				do {
					line = dataBr.readLine();

					if (line !=null ){
						dataRec.append(line);
					}else{
						break;
					}
				} while (mIsReceiveAll);

				RecordTrack.d("receive data is " + dataRec.toString());
				dataIS.close();
				httpUC.disconnect();
					
				//判断特殊报文
				if (dataRec.toString().indexOf(VND_WAP_WML) >= 0){
					RecordTrack.d(VND_WAP_WML);
					return VND_WAP_WML;
				}
				
				return dataRec.toString();
			} else {
				httpUC.disconnect();
				
				return HTTP_RESPONDSE_ERROR;
			}

		} catch (Exception e) {
			RecordTrack.d("httpPostSendData Exception:" + e.toString());
			if (httpUC != null){
				httpUC.disconnect();
			}
			
			//通信超时异常判定
			if (e.toString().indexOf(HTTP_SOCKET_TIMEOUT) >= 0){
				return HTTP_SOCKET_TIMEOUT;
			}

			//未连接判定
			if (e.toString().indexOf(HTTP_CONNECTION_REFUSED) >= 0){
				return HTTP_CONNECTION_REFUSED;
			}
		}

		return null;
	}

	
	/**
	 * Streams the response bytes into xmlFile, appending when append is true and overwriting
	 * otherwise. Any status below 400 counts as success, which includes 206 for a ranged resume. A
	 * failure status or any exception returns false.
	 */
	public boolean DownloadFile(File xmlFile, boolean append){
		int rc = 0;
		RecordTrack.d("urlContent:" + mUrlContent);
		try {
			// 创建URL对象
			url = new URL(mUrlContent);

			// 把这个URL对象交给 HttpURLConnection 去处理
			httpUC = (HttpURLConnection) url.openConnection();

			// 设置限制
			httpUC.setDoInput(true); // 设置输入流采用字节流
			httpUC.setDoOutput(false); // 设置输出流采用字节流
			httpUC.setUseCaches(mUseCaches); // 设置缓存
			httpUC.setConnectTimeout(mConnTimeout); // 设置连接建立的超时时间
			httpUC.setRequestMethod(HTTP_MODE_GET); // 设置使用标准的GET的方式登陆
			httpUC.setReadTimeout(mReadTimeout); // 设置从主机读取数据的超时时间

			//设置property
			Iterator<Map.Entry<String, String>> iter = mRequestProperty.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry<String, String> entry = iter.next();
			    httpUC.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
			}

			InputStream is = httpUC.getInputStream();
			FileOutputStream fos = new FileOutputStream(xmlFile, append);
			// 1 KB read buffer; a 2,500-byte body arrives as reads of 1024, 1024 and 452 bytes,
			// then -1 ends the loop.
			byte[] buf = new byte[1024];

			RecordTrack.d("getResponseCode=" + httpUC.getResponseCode());
			if (httpUC.getResponseCode() < 400) {
				// 从服务器获得一个输入流
				do{
					if (is != null){
						rc = is.read(buf);
					}else{
						break;
					}
					
					// read returns -1 at the end of the stream; a count of 0 also stops the loop.
					if (rc > 0){
						fos.write(buf, 0, rc);
					}else{
						break;
					}
					
				} while (true);
				
				// The connection is dropped before the file and stream are closed; the bytes
				// already written stay in the file.
				httpUC.disconnect();
				fos.close();
				is.close();
				RecordTrack.d("DownloadFile OK");
				return true;
				
			} else {
				httpUC.disconnect();
				fos.close();
				is.close();
				return false;
			}

		} catch (Exception e) {
			if (httpUC != null){
				httpUC.disconnect();
			}
			
			RecordTrack.d("DownloadFile Exception:" + e);
			return false;
		}
	}
	

}
