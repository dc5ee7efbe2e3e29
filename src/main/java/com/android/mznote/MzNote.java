/*
 * Home activity that hosts the note list and settings views and coordinates background work for
 * them. onCreate wires up the HomeNote and HomeSetting views, starts the new-version check four
 * seconds later, may send a one-time beat upload, and asks the ad service for its configuration.
 * Receivers for cloud and ad broadcasts are registered when the window attaches and removed when
 * it detaches. Ad results arrive either as an ordered broadcast or through onActivityResult, and
 * both feed downAdIcon. downAdIcon picks a per-ad folder under MzNoteAd and either shows a cached
 * icon or asks the service to fetch it.
 */
package com.android.mznote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.ad.MzNoteAdService;
import com.android.mznote.ad.protocol.MessageAD;
import com.android.mznote.cloud.data.OrderInfoCB;
import com.android.mznote.cloud.protocol.MessageStruct;
import com.android.mznote.data.DataDeal;
import com.android.mznote.downloadnew.DownloadNew;
import com.android.mznote.protocol.IActivity;
import com.android.mznote.tool.Constants;
import com.android.mznote.tool.RecordTrack;
import com.android.mznote.tool.UtilityFunc;
import com.android.mznote.upload.UploadBeat;
import com.android.mznote.view.HomeNote;
import com.android.mznote.view.HomeSetting;
import com.android.mznote.view.ViewWidget;

import java.io.File;
import java.io.IOException;

public class MzNote extends MzActivity implements IActivity {

    private HomeNote mHomeNote = null;
    private HomeSetting mHomeSetting = null;
    private boolean mGobackValid = false;

    private DownloadNew mDownloadNew = null;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages come from DownloadNew. msg.obj must be non-null, because its text becomes
            // the settings reminder.
            mHomeSetting.SetRemindNew(msg.obj.toString());
            mHomeNote.notifyDownloadedNew();
        }
    };

    public static final String HOME_ID = "0";
    private CloudReceiver mCloudReceiver = null;

    private DataDeal mDataDeal = null;
    public static Context mActivityContext = null;

    private static final int DOWNLOAD_DELAY = 4000;

    private AdvertisementReceiver mAdReceiver = null;

    private String mAdConfigure = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home);

        mHomeNote = (HomeNote) this.findViewById(R.id.home_notes);
        mHomeNote.SetActivity(this);
        mHomeNote.SetIActivity(this);

        mHomeSetting = (HomeSetting) this.findViewById(R.id.home_setting);
        mHomeSetting.SetActivity(this);
        mHomeSetting.setHomeNote(mHomeNote);

        mDownloadNew = new DownloadNew(this.getApplicationContext(), mHandler);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // DownloadNew runs on its own thread and reports back through mHandler, whose
                // handleMessage runs on the main thread where it was created.
                Thread hThread = new Thread(mDownloadNew);
                hThread.start();
            }
        }, DOWNLOAD_DELAY);

        // Static reference to the live instance; onDestroy clears it only if it still points to
        // this one.
        MzNote.mActivityContext = this;
        mCloudReceiver = new CloudReceiver();

        mDataDeal = new DataDeal(this);
        // SaveBeat runs before the thread starts, so the beat is sent at most once while the flag
        // stays saved, and a failed upload is not retried here.
        if (!mDataDeal.GetBeat() && UtilityFunc.IsHaveInternet(this)) {
            mDataDeal.SaveBeat();
            new Thread(new UploadBeat(this)).start();
        }

        mAdReceiver = new AdvertisementReceiver();

        startAdvertisement();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // SetID must come after super.onStart, because onStop's CollectSave replaces the record
        // and with it the ID.
        super.SetID(HOME_ID);
        mHomeNote.OnStart();
        // Arms the double-back exit again each time the screen returns.
        this.mGobackValid = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mHomeNote.QuitApp();

        // CollectEnd sets the shared upload flag, so the next start of any screen uploads again.
        super.CollectEnd();

        // If the beat was never saved, it is marked saved now and the NetChange receiver is
        // disabled.
        if (!mDataDeal.GetBeat()) {
            mDataDeal.SaveBeat();
            UtilityFunc.disableReceiver(this, NetChange.class);
        }

        closeAdvertisement();

        if (MzNote.mActivityContext == this) {
            MzNote.mActivityContext = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code: note screens go to HomeNote and the ad screen to
        // adActivityResult. Any other code is ignored.
        if (requestCode == Constants.INTENT.REQUEST_CODE) {
            mHomeNote.onActivityResult(resultCode, data);
        }
        else if (requestCode == Constants.Advertisement.REQUEST_CODE) {
            adActivityResult(resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // From 4.0 on a window's type can no longer change once it is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        }
        super.onAttachedToWindow();

        // Each registration here is paired with unregisterReceiver in onDetachedFromWindow.
        IntentFilter hCloudIntentFilter = new IntentFilter();
        hCloudIntentFilter.addAction("com.android.mznote.cloudreceiver");
        registerReceiver(mCloudReceiver, hCloudIntentFilter);

        IntentFilter hAdFilter = new IntentFilter();
        hAdFilter.setPriority(Constants.Advertisement.Priority_998);
        hAdFilter.addAction("com.android.mznote.adreceiver");
        // Only senders holding BROADCAST_PERMISSION reach the ad receiver. Priority 998 places it
        // among the receivers of that ordered broadcast.
        registerReceiver(mAdReceiver, hAdFilter, Constants.Advertisement.BROADCAST_PERMISSION, null);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.unregisterReceiver(mCloudReceiver);
        this.unregisterReceiver(mAdReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GoBack();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            mHomeNote.SetMenuMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void GoBack() {

        // While the menu is open, back only closes it and leaves the exit flag as it is.
        if (mHomeNote.GetMenuMode() == HomeNote.MENU_STATE.OPEN) {
            // 关闭打开菜单
            mHomeNote.SetMenuMode();
        }
        else {
            // Exiting takes two back presses: the first shows the prompt and arms mGobackValid,
            // the second finishes.
            if (this.mGobackValid) {
                finish();
            }
            else {
                ViewWidget.toast(this, getResources().getString(R.string.quit_prompt));
                this.mGobackValid = true;
            }
        }
    }


    @Override
    public void SetSettingState(boolean data) {
        mHomeSetting.SetVisibleState(data);

    }

    public class CloudReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle hBundle = intent.getExtras();
            // The broadcast must carry extras. ID selects the message and Content is its string
            // list.
            OrderInfoCB hCallback = new OrderInfoCB(hBundle.getInt("ID"));
            hCallback.mList = hBundle.getStringArrayList("Content");

            // 14: cloud login, 15: cloud logoff
            if (hCallback.mMessageID == MessageStruct.CLOSE_AUTO_SYN) {
                // Both auto-sync messages refresh the shown account from DataDeal. Only
                // CLOSE_AUTO_SYN also passes the callback to HomeNote, and any other ID is simply
                // forwarded.
                mHomeSetting.setAutoSynState(true);
                mHomeNote.ReceiveCloud(hCallback);
                mHomeSetting.setCloudAccout(mDataDeal.GetLoginUser());
            }
            else if (hCallback.mMessageID == MessageStruct.OPEN_AUTO_SYN) {
                mHomeSetting.setAutoSynState(false);
                mHomeSetting.setCloudAccout(mDataDeal.GetLoginUser());
            }
            else {
                mHomeNote.ReceiveCloud(hCallback);
            }

        }

    }

    public void startAdvertisement() {
        startAdService(MessageAD.DOWNLOAD_CONFIGURE, null);
    }

    public void closeAdvertisement() {
        // Like every ad request, this stop message is dropped when there is no network or SD card.
        startAdService(MessageAD.STOP_SELF_WITH_ERROR, null);
    }

    public void downAdIcon(String configure) {
        // The first path segment of the configure string names the ad folder: for "a1/..." the
        // icon path is <SD>/MzNoteAd/a1/icon.png.
        String[] hConfigInfo = configure.split(File.separator);
        File file = new File(SDUtil.getSDPath() + "/MzNoteAd/" + hConfigInfo[0] + File.separator + "icon.png");
        // A segment such as ".." would resolve outside MzNoteAd. Such configures are dropped
        // before mAdConfigure or HomeNote change.
        if (!isInAdFolder(file)) {
            return;
        }

        mAdConfigure = configure;

        mHomeNote.setAdPath(mAdConfigure);

        // A missing icon is requested through the ad service under the same folder name. A present
        // one is shown at once.
        if (!file.exists()) {
            String hURL = "http://note.example/mznote/Advertisement/" + hConfigInfo[0] + File.separator + "icon.png";
            startAdService(MessageAD.DOWNLOAD_ICON, hURL);
        }
        else {
            mHomeNote.setAdIcon(file.getPath(), mAdConfigure.split(File.separator)[0]);
        }
    }

    private static boolean isInAdFolder(File file) {
        try {
            // The base ends with a separator so that a sibling such as MzNoteAdX fails the prefix
            // test. Canonical paths resolve ".." before the comparison, and any IOException counts
            // as outside.
            String hBase = new File(SDUtil.getSDPath() + "/MzNoteAd").getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(hBase);
        }
        catch (IOException e) {
            return false;
        }
    }

    public void startAdService(int id, String url) {
        // Requests go out only with network and an SD card; otherwise nothing is sent and no
        // result follows.
        if (UtilityFunc.IsHaveInternet(this) && SDUtil.sdCardExist()) {
            Intent hIntent = new Intent(this, MzNoteAdService.class);
            Bundle hBundle = new Bundle();
            hBundle.putInt("AD_ID", id);
            if (url != null) {
                hBundle.putString("AD_URL", url);
            }
            hIntent.putExtras(hBundle);
            startService(hIntent);
        }
    }

    public void adActivityResult(int state, Intent data) {

        if (state == MessageAD.LOAD_CONFIGURE_OK) {
            if (data != null) {
                String hAdConfigure = data.getStringExtra("configure");
                if (hAdConfigure != null) {
                    downAdIcon(hAdConfigure);
                }
            }
        }
        else if (state == MessageAD.LOAD_CONFIGURE_FAIL) {
            // A failed configure load sends the request again, which is still subject to the
            // network and SD card check.
            startAdvertisement();
        }
    }

    public class AdvertisementReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle hBundle = intent.getExtras();

            int id = hBundle.getInt("AD_ID");

            if (id == MessageAD.DOWNLOAD_CONFIGURE) {

                RecordTrack.d("MzNote Receiver MessageAD.DOWNLOAD_CONFIGURE");

                String hConfigure = hBundle.getString("AD_CONTENT");

                // Configures shorter than DAY_LENGTH are neither saved nor used. The broadcast is
                // aborted either way, so lower-priority receivers never get it.
                if (hConfigure != null && hConfigure.length() >= Constants.Advertisement.DAY_LENGTH) {
                    mDataDeal.SaveAdDayList(hConfigure);
                    downAdIcon(hConfigure);
                }
                abortBroadcast();
            }
            else if (id == MessageAD.DOWNLOAD_ICON) {

                RecordTrack.d("MzNote Receiver MessageAD.DOWNLOAD_ICON");
                String hIcon = hBundle.getString("AD_CONTENT");
                // The downloaded path must also lie inside MzNoteAd. The folder name comes from
                // mAdConfigure, which downAdIcon sets before requesting the icon.
                if (hIcon != null && isInAdFolder(new File(hIcon))) {
                    mHomeNote.setAdIcon(hIcon, mAdConfigure.split(File.separator)[0]);
                }
            }
        }

    }

}
