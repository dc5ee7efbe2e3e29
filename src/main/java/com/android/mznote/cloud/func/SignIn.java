/*
 * Decides how the cloud service obtains an authorization token, and runs the plug-in sign-in when
 * one is needed. Start either signs out first, reuses the token that DataDeal stored, or calls
 * login. The callbacks of login store the token and user. Then they either drive the CloudHandler
 * queue or, for an object built from the settings screen without a handler, update HomeSetting and
 * start an UPDATE_ALL sync. The token is kept in the static mAuthorization, which other sync
 * classes read.
 */
package com.android.mznote.cloud.func;

import android.content.Context;

import com.android.mznote.MzNote;
import com.android.mznote.cloud.Interface.IAuthorization;
import com.android.mznote.cloud.Interface.IStateListen;
import com.android.mznote.cloud.data.OrderInfo;
import com.android.mznote.cloud.data.OrderInfoCB;
import com.android.mznote.cloud.protocol.CloudHandler;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.data.DataDeal;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.view.HomeNote;
import com.android.mznote.view.HomeSetting;
import com.android.mznote.view.ViewWidget;

public class SignIn {

	private Context mContext = null;
	private CloudHandler mCloudHandler = null;
	private String mDexName = null;
	private DataDeal mDataDeal = null;
	private ReflectInvoke mReflectInvoke = null;
	private HomeSetting mHomeSetting =null;
	/**
	 * Shared across instances; after a failed sign-in it holds an Authorization whose mInfo is
	 * null.
	 */
	public static Authorization mAuthorization = null;
	/**
	 * When set, the next Start signs out the stored token before anything else.
	 */
	public static boolean isLoginOut = false;
	/**
	 * True while a login request is outstanding; a second login with a handler during that time
	 * stops the service with an error instead of opening another sign-in.
	 */
	public static boolean signState = false;
	public static int TIME_OUT = 5000;
	
	public SignIn(Context context,CloudHandler cloudHandler,String dexName){
		mContext = context;
		mCloudHandler = cloudHandler;
		mDexName = dexName;
		mDataDeal = new DataDeal(mContext);
	}
	
	/**
	 * Settings-screen form: mCloudHandler stays null, which sends every callback down the
	 * HomeSetting branches.
	 */
	public SignIn(Context context,String dexName,HomeSetting homeSetting){
		mContext = context;
		mDexName = dexName;
		mDataDeal = new DataDeal(mContext);
		mHomeSetting = homeSetting;
	}
	
	public class Authorization{
		String mInfo = null;
		public Authorization(String info){
			mInfo = info;
		}
	}
	
	/**
	 * A stored token is reused only when a handler exists; the settings form always goes on to
	 * login.
	 */
	public void Start(){
		String info = mDataDeal.GetAuthorization();
		mReflectInvoke = ReflectInvoke.getInstance(mContext,mDexName);
		if(isLoginOut){
			// Only onError is handled here: it clears the flag and then starts a fresh login.
			mReflectInvoke.LoginOff(info, new IStateListen(){

				@Override
				public void onError(int errorCode, String errorMsg) {
					isLoginOut = false;
					login();
				}
				
			});
		}else if(info != null&&mCloudHandler != null){
			mAuthorization = new Authorization(info);
			RecordTrack.d("Read SignIn from phone:"+info);
			mCloudHandler.sendEmptyMessage(MessageStruct.CREAT_FOLDER);
		}else{
			login();
		}
	}
	
	private void login(){
		if(mCloudHandler != null&&signState == true){
			mCloudHandler.sendEmptyMessage(MessageStruct.STOP_SELF_WITH_ERROR);
		}else{
			signState = true;
			// The stored token and user are cleared before the request, so a cancelled or failed
			// sign-in leaves neither saved.
			mDataDeal.DeleteAuthorization();
			mDataDeal.DeleteLoginUser();
			mReflectInvoke.Login(new IAuthorization(){

				@Override
				public void onSuccess(String auth,String user) {
					RecordTrack.d("SignIn success:"+auth);
					signState = false;
					mAuthorization = new Authorization(auth);
					mDataDeal.SaveAuthorization(auth);
					mDataDeal.SaveLoginUser(user);
					if(mCloudHandler!= null){
						mCloudHandler.InsertDB(new OrderInfo(MessageStruct.UPDATE_ALL,null));
						mCloudHandler.sendEmptyMessage(MessageStruct.CREAT_FOLDER);
						mCloudHandler.SendtoActivity(new OrderInfoCB(MessageStruct.OPEN_AUTO_SYN));
						// Runs the queue only when the handler reports pending orders.
						if(mCloudHandler.DBLength()>0){
							mCloudHandler.SendtoActivity(new OrderInfoCB(MessageStruct.QUEUE_RUN));
						}
					}else{
						mHomeSetting.setCloudAccout(user);
						mHomeSetting.setAutoSynState(false);
						HomeNote.StartCloud(mContext, MessageStruct.UPDATE_ALL, null);
					}
					
				}

				@Override
				public void onError(String error) {
					RecordTrack.d("SignIn error:"+error);
					signState = false;
					mAuthorization = new Authorization(null);
					ViewWidget.toast(MzNote.mActivityContext, error);
					if(mCloudHandler!= null){
						mCloudHandler.sendEmptyMessage(MessageStruct.STOP_SELF_WITH_ERROR);
					}
				}

				@Override
				public void onCancel() {
					RecordTrack.d("SignIn onCancel");
					signState = false;
					if(mCloudHandler!= null){
						mCloudHandler.sendEmptyMessage(MessageStruct.CLOSE_AUTO_SYN);
					}else{
						mHomeSetting.setAutoSynState(true);
					}
				}
				
			});
		}
	}
}
