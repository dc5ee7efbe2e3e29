/*
 * Settings panel inflated from layout_home_setting, with about, update, quit, widget, cloud
 * account and cloud auto-sync entries. Clicks do nothing until SetVisibleState(true) is called,
 * and SetActivity must be called before about, update, quit or widget are used. The auto-sync
 * choice is saved through DataDeal and mirrored in the static mCloudAutoSyn. A cloud account click
 * branches on the stored dex name and authorization token: with no dex name the cloud service is
 * started, with a token a logout dialog is shown, and with no token a SignIn is started that gets
 * this view back as a reference.
 */
package com.android.mznote.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.MzNoteAbout;
import com.android.mznote.R;
import com.android.mznote.cloud.func.SignIn;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.data.DataDeal;
import com.android.mznote.tool.UtilityFunc;
import com.android.mznote.widget.MzNoteWidgetAnim;

import java.io.File;

public class HomeSetting extends LinearLayout implements View.OnClickListener {

    private Button mButtonAbout = null;

    private Button mButtonUpdate = null;

    /**
     * New-version marker; SetRemindNew makes it visible.
     */
    private ImageView mImageNew = null;

    private Button mButtonQuit = null;

    private Button mButtonCloudAccout = null;

    private Button mButtonCloudSyn = null;

    private ImageView mImageCloudSyn = null;

    private Button mButtonWidget = null;

    private Activity mActivity = null;

    private Context mContext = null;

    /**
     * Null until SetRemindNew is called. It decides which dialog the update button opens, and it
     * is the file StartInstall hands to the installer.
     */
    private String mNewApkPath = null;

    /**
     * onClick returns at once while this is false.
     */
    private boolean mIsVisible = false;

    private DataDeal mDataDeal = null;

    /**
     * Static, so every HomeSetting instance shares it; true means auto sync is on. setAutoSynState
     * inverts it.
     */
    public static boolean mCloudAutoSyn = false;

    /**
     * Set by setHomeNote. Only the logout confirmation reads it, to ask whether a cloud run is in
     * progress.
     */
    private HomeNote mHomeNote = null;

    private ImageView mAccoutIndicate = null;
    
    /**
     * Always this view. The anonymous DialogAlert subclasses below pass it to SignIn, because
     * inside them a bare this would mean the dialog.
     */
    private HomeSetting mHomeSetting = null;

    public HomeSetting(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_home_setting, this);

        // 设置中的按钮
        mButtonAbout = (Button)findViewById(R.id.setting_about);
        mButtonAbout.setOnClickListener(this);

        mButtonUpdate = (Button)findViewById(R.id.setting_update);
        mButtonUpdate.setOnClickListener(this);
        mImageNew = (ImageView)findViewById(R.id.setting_new_img);

        mButtonQuit = (Button)findViewById(R.id.setting_quit);
        mButtonQuit.setOnClickListener(this);

        mButtonWidget = (Button)findViewById(R.id.setting_widget);
        mButtonWidget.setOnClickListener(this);

        mButtonCloudAccout = (Button)findViewById(R.id.setting_cloud_account);
        mButtonCloudAccout.setOnClickListener(this);

        mButtonCloudSyn = (Button)findViewById(R.id.setting_cloud_syn);
        mButtonCloudSyn.setOnClickListener(this);

        mImageCloudSyn = (ImageView)findViewById(R.id.setting_cloud_syn_img);

        mDataDeal = new DataDeal(context);
        // The indicator image shows the auto-sync choice that was saved before.
        if (mDataDeal.GetAutoSyn()) {
            mImageCloudSyn.setImageResource(R.drawable.setting_cloud_syn_open);
            mCloudAutoSyn = true;
        } else {
            mImageCloudSyn.setImageResource(R.drawable.setting_cloud_syn_close);
            mCloudAutoSyn = false;
        }

        mAccoutIndicate = (ImageView)findViewById(R.id.setting_cloud_accout_indicate);
        // A stored login user turns on the account indicator and the welcome text.
        String accout = mDataDeal.GetLoginUser();
        if (null != accout) {
            // 需要指示下
            setCloudAccout(accout);
        }
        mHomeSetting = this;
        LinearLayout cloudLayout = (LinearLayout)findViewById(R.id.setting_cloud_linear);
        // This runs after the read above, so the static flag and the saved preference always end
        // up false. The indicator image keeps whatever state was read.
        cloudLayout.setVisibility(View.GONE);
        LinearLayout webaddressLayout = (LinearLayout)findViewById(R.id.setting_web_address);
        webaddressLayout.setVisibility(View.GONE);
        mDataDeal.SaveAutoSyn(false);
        mCloudAutoSyn = false;
    }

    public void SetActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Besides gating onClick, this turns the account button's click sound on or off.
     */
    public void SetVisibleState(boolean isVisible) {
        mIsVisible = isVisible;
        if (mIsVisible == true) {
            mButtonCloudAccout.setSoundEffectsEnabled(true);
        } else {
            mButtonCloudAccout.setSoundEffectsEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {

        if (mIsVisible == false) {
            return;
        }

        if (v.getId() == R.id.setting_about) {
            mActivity.startActivity(new Intent(mContext, MzNoteAbout.class));
        } else if (v.getId() == R.id.setting_update) {
            // A remembered APK path gives a confirm or cancel dialog whose confirm starts the
            // install; without one, a single-button "latest version" notice is shown.
            if (null != mNewApkPath) {
                new DialogAlert(mContext, mContext.getResources().getString(R.string.app_name),
                        mContext.getResources().getString(R.string.update_version), mContext
                                .getResources().getString(R.string.sure), mContext.getResources()
                                .getString(R.string.cancel)) {
                    @Override
                    public void onPositive() {
                        // The qualified this is needed because the enclosing instance here is the
                        // anonymous DialogAlert.
                        HomeSetting.this.StartInstall();
                    }
                };
            } else {
                new DialogAlert(mContext, mContext.getResources().getString(R.string.app_name),
                        mContext.getResources().getString(R.string.latest_version), mContext
                                .getResources().getString(R.string.sure)) {
                    @Override
                    public void onPositive() {
                    }
                };
            }
        } else if (v.getId() == R.id.setting_quit) {
            // Quit finishes the host activity that SetActivity supplied.
            mActivity.finish();
        } else if (v.getId() == R.id.setting_widget) {
            mActivity.startActivity(new Intent(mContext, MzNoteWidgetAnim.class));
        } else if (v.getId() == R.id.setting_cloud_account) {
            //如果没网
           if(!UtilityFunc.IsHaveInternet(mContext)){
               // No network shows a notice only. A missing SD card shows a toast only. Only when
               // both checks pass do the stored dex name and token decide what happens next.
               new DialogAlert(mContext, mContext.getResources().getString(R.string.app_name),
                       mContext.getResources().getString(R.string.cloud_no_net), mContext
                               .getResources().getString(R.string.sure)) {
                   @Override
                   public void onPositive() {
                   }
               };
           //如果sd卡卸载了
           }else if (!SDUtil.sdCardExist()) {
                ViewWidget.toast(mContext,
                        mContext.getResources().getString(R.string.no_sdcard));
            }else{
              String dexName = mDataDeal.GetDexName();
              //当前的数据库不存在，没有命名dex
              if (null == dexName) {
                  // With no dex name stored, the cloud service is started with START_SERVICE and a
                  // null argument, and no sign-in happens here.
                  HomeNote.StartCloud(mContext, MessageStruct.START_SERVICE, null);        
              //token不是null，已经登陆
              }else if (null != mDataDeal.GetAuthorization()) {
                  //登出
                  new DialogAlert(mContext, mContext.getResources().getString(R.string.app_name),
                          mDataDeal.GetLoginUser() + mContext.getResources().getString(R.string.cloud_login), mContext
                                  .getResources().getString(R.string.cloud_change_account), mContext.getResources()
                                  .getString(R.string.cancel)) {
                      // If HomeNote reports a cloud run in progress, a second yes/no dialog comes
                      // first. Both paths then reset the indicator and button text, set the static
                      // SignIn.isLoginOut, and start a SignIn with the dex name read again from
                      // DataDeal.
                      @Override
                      public void onPositive() {
                          //如果在运行，提示
                          if(mHomeNote.getCloudRunning()){
                              new DialogAlert(mContext, mContext.getResources().getString(R.string.app_name),
                                      mContext.getResources().getString(R.string.cloud_run), mContext
                                              .getResources().getString(R.string.yes), mContext.getResources()
                                              .getString(R.string.no)) {
                                  @Override
                                  public void onPositive() {
                                      mAccoutIndicate.setVisibility(View.INVISIBLE);
                                      mButtonCloudAccout.setText(R.string.cloud_account_management);
                                      // The logout flag is set before the SignIn is built and
                                      // started.
                                      SignIn.isLoginOut = true;
                                      SignIn signIn = new SignIn(mContext, mDataDeal.GetDexName(), mHomeSetting);
                                      signIn.Start();
                                  }
                              };
                          } else {
                              mAccoutIndicate.setVisibility(View.INVISIBLE);
                              mButtonCloudAccout.setText(R.string.cloud_account_management);
                              SignIn.isLoginOut = true;
                              SignIn signIn = new SignIn(mContext, mDataDeal.GetDexName(), mHomeSetting);
                              signIn.Start();
                          }
                      }
                  };
              //token是null，没有登陆
              }else{
                  // A dex name exists but no token is stored, so a plain sign-in is started.
                  SignIn signIn = new SignIn(mContext, dexName, mHomeSetting);
                  signIn.Start();
              }
            }
        }
        // 云同步按钮
        else if (v.getId() == R.id.setting_cloud_syn) {
            // The network and SD checks apply only when turning auto sync on, that is while
            // mCloudAutoSyn is false. Turning it off always passes: with the flag true and no
            // network, both checks are skipped, setAutoSynState(true) runs, and sync ends up off.
            if (!UtilityFunc.IsHaveInternet(mContext) && mCloudAutoSyn == false) {
                // 如果没网
                new DialogAlert(mContext, mContext.getResources().getString(R.string.app_name),
                        mContext.getResources().getString(R.string.cloud_no_net), mContext
                                .getResources().getString(R.string.sure)) {
                    @Override
                    public void onPositive() {
                    }
                };
            } else if (!SDUtil.sdCardExist() && mCloudAutoSyn == false) {
                // 如果没有sd卡
                ViewWidget.toast(mContext,
                        mContext.getResources().getString(R.string.no_sdcard));
            } else {
                // When turning sync on, the service or a sign-in may be started first. The toggle
                // below happens in either case, even if no login exists yet.
                if (mCloudAutoSyn == false) {
                    String dexName = mDataDeal.GetDexName();
                    if (null == dexName) {
                        HomeNote.StartCloud(mContext, MessageStruct.START_SERVICE, null);
                    } else if (null == mDataDeal.GetAuthorization()) {
                    	//token是null，没有登陆
                        SignIn signIn = new SignIn(mContext, dexName, mHomeSetting);
                        signIn.Start();
                    }
                }
                // The current value is passed in, and setAutoSynState inverts it.
                setAutoSynState(mCloudAutoSyn);
            }

        }
    }

    /**
     * 改变状态，开始或暂停自动同步
     */
    public void setAutoSynState(boolean isAutoSyn) {
        // The argument is the current state, not the wanted one. For example, true shows the
        // closed image, saves false and sets the flag false.
        if (isAutoSyn) {
            mImageCloudSyn.setImageResource(R.drawable.setting_cloud_syn_close);
        } else {
            mImageCloudSyn.setImageResource(R.drawable.setting_cloud_syn_open);
        }
        mDataDeal.SaveAutoSyn(!isAutoSyn);
        mCloudAutoSyn = !isAutoSyn;
    }

    /**
     * 提示有新版本
     * 
     * @param apkPath
     *            新版本位置
     */
    public void SetRemindNew(String apkPath) {
        // The marker becomes visible, and the path is kept for the update dialog and StartInstall.
        mNewApkPath = apkPath;
        mImageNew.setVisibility(View.VISIBLE);
    }

    /**
     * 开始安装新版本
     */
    public void StartInstall() {
        // Needs a non-null mNewApkPath; the update button reaches this only after SetRemindNew.
        // ACTION_VIEW with the APK MIME type hands the file to the system package installer, and
        // FLAG_ACTIVITY_NEW_TASK starts it in a new task.
        Uri uri = Uri.fromFile(new File(mNewApkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }

    /**
     * 云同步 传递HomeNote引用
     * 
     */
    public void setHomeNote(HomeNote homeNote) {
        mHomeNote = homeNote;
    }

    /**
     * Names longer than 10 characters are cut to their first 9, then the ellipsis and welcome
     * strings follow. For example, a 12-character name keeps 9 characters. A name of 10 or fewer
     * characters is shown whole, followed by a space and the welcome text. A null name hides the
     * indicator and restores the default label.
     */
    public void setCloudAccout(String account) {
        if (null != account) {
            mAccoutIndicate.setVisibility(View.VISIBLE);
            if (account.length() > 10) {
                mButtonCloudAccout.setText(account.substring(0, 9)
                        + getResources().getString(R.string.ellipsis)
                        + getResources().getString(R.string.welcom));
            } else {
                mButtonCloudAccout.setText(account + " " + getResources().getString(R.string.welcom));
            }

        } else {
        	mAccoutIndicate.setVisibility(View.INVISIBLE);
            mButtonCloudAccout.setText(R.string.cloud_account_management);
        }
    }
}
