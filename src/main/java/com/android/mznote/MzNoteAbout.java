/*
 * About screen that shows the app's version name after the text of two labels and hides the web
 * frame. Tapping the image closes it.
 */
package com.android.mznote;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MzNoteAbout extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_home_setting_about);

        PackageManager hPackMan = this.getPackageManager();
        PackageInfo hPackInfo;
        // Stays empty if the package lookup fails, so both labels keep their layout text
        // unchanged.
        String hVersionName = "";
        try {
            hPackInfo = hPackMan.getPackageInfo(this.getPackageName(), 0);
            hVersionName = hPackInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {

        }

        TextView hVersion = (TextView) this.findViewById(R.id.setting_version);
        hVersion.setText(hVersion.getText() + hVersionName);

        TextView hVersionForm = (TextView) this.findViewById(R.id.setting_version_bg);
        hVersionForm.setText(hVersionForm.getText() + hVersionName);

        FrameLayout hWebFrame = (FrameLayout) this.findViewById(R.id.setting_about_web);
        hWebFrame.setVisibility(View.GONE);
    }

    public void TouchAboutImg(View view) {
        finish();
    }
}
