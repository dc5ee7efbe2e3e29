/*
 * Title bar that inflates layout_ad_title into itself and makes its back button finish the
 * MzNoteAdTempl63 activity passed in through setActivity.
 */
package com.android.mznote.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.mznote.R;
import com.android.mznote.ad.MzNoteAdTempl63;

public class AdTitle extends LinearLayout implements View.OnClickListener {
    private ImageButton mImgButtonBack = null;
    private MzNoteAdTempl63 mActivity = null;

    public AdTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_ad_title, this);

        mImgButtonBack = (ImageButton) findViewById(R.id.ad_title_back);
        mImgButtonBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ad_title_back) {
            // mActivity stays null until setActivity runs, so a back click before that throws a
            // NullPointerException.
            mActivity.finish();
        }
    }

    /**
     * Must be called after construction for the back button to work, because the constructor
     * receives only a Context.
     */
    public void setActivity(MzNoteAdTempl63 Activity) {
        mActivity = Activity;
    }
}
