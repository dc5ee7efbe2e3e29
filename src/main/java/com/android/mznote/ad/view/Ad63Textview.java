/*
 * Builds a vertical block of black text for an ad from one string that carries "title:" and
 * "content:" markers. The constructor parses the markers and calls addText once for each part it
 * finds, always adding the title before the content. The content view gets a top gap only when a
 * title view already exists, so this order matters.
 */
package com.android.mznote.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Ad63Textview extends LinearLayout {
    
    enum Format {
        TITLE,
        CONTENT,
    }
    
    private static final String TITLE   = "title:";
    private static final String CONTENT = "content:";
    
    private static final int LINE_SPACE = 4;
    private static final int TITLE_CONTENT_SPACE = 19;
    private static final int TITLE_SIZE = 20;
    private static final int CONTENT_SIZE = 16;
    
    private TextView mTitleView = null;
    private TextView mContentView = null;
    private Context  mContext = null;
    public static final int PADDING_SIDE = 23;
    public static final int PADDING_TOP = 21;
    
    public Ad63Textview(Context context) {
        super(context);
    }
    
    public Ad63Textview(Context context, String ad_63_text) {
        super(context);
        setOrientation(VERTICAL);
        mContext = context;
        
        // When both markers appear, split on "content:" (with or without a space before it) and
        // strip "title:" from the first part.
        // Example: "title:Sale content:Half price" gives "Sale" and "Half price". With one marker,
        // only that view is added. With neither, only the padding is set.
        if (ad_63_text.indexOf(TITLE) >= 0 && ad_63_text.indexOf(CONTENT) >= 0) {
            // The -1 limit keeps a trailing empty piece, so "title:A content:" gives ["title:A",
            // ""] and texts[1] exists. If "content:" appears more than once, only the first two
            // pieces are shown.
            String[] texts = ad_63_text.split(" ?"+CONTENT, -1);
            addText(Format.TITLE, texts[0].replace(TITLE, ""));
            addText(Format.CONTENT, texts[1]);
        } else if (ad_63_text.indexOf(TITLE) >= 0) {
            addText(Format.TITLE, ad_63_text.replace(TITLE, ""));
        } else if (ad_63_text.indexOf(CONTENT) >= 0) {
            addText(Format.CONTENT, ad_63_text.replace(CONTENT, ""));
        }
        
        setPadding(PADDING_SIDE, PADDING_TOP, PADDING_SIDE, PADDING_TOP);
    }

    private void addText(Format format, String text) {
        switch (format) {
        case TITLE:
            mTitleView = new TextView(mContext);
            mTitleView.setText(text);
            mTitleView.setTextSize(TITLE_SIZE);
            mTitleView.setTextColor(Color.rgb(0, 0, 0));
            // Bold is drawn by the paint (fake bold) rather than by a bold typeface.
            mTitleView.getPaint().setFakeBoldText(true);
            addView(mTitleView);
            break;
            
        case CONTENT:
            mContentView = new TextView(mContext);
            mContentView.setText(text);
            mContentView.setTextSize(CONTENT_SIZE);
            mContentView.setTextColor(Color.rgb(0, 0, 0));
            mContentView.setLineSpacing(LINE_SPACE, 1);
            // Only adds the gap below a title; content shown on its own starts at the block's top
            // padding.
            if (mTitleView != null)
                mContentView.setPadding(0, TITLE_CONTENT_SPACE, 0, 0);
            addView(mContentView);
            break;
            
        default:
            break;
        }
    }
}
