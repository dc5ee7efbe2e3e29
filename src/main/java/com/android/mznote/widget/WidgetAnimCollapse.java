/*
 * Compound view holding the animated note list, a start image and a small menu. A click on the
 * start image runs the list animation. The menu button toggles the expanded menu, but first leaves
 * the list's cancel mode when that is visible. The add item opens EditNoteActivity with no note
 * and the Create flag set, and the cancel item turns on cancel mode when the list allows it.
 */
package com.android.mznote.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.Note;
import com.android.mznote.R;

public class WidgetAnimCollapse extends LinearLayout implements View.OnClickListener {
	
	private ImageButton mMenuButton = null; 
	private LinearLayout mMenuExpandLayout = null;
	private ImageButton mMenuAddButton = null;
	private ImageButton mMenuCancelButton = null;
	private WidgetAnimList mAnimList = null;
	private ImageView mStartAnim = null;
	private Context mContext = null;
	
	public WidgetAnimCollapse(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Children are inflated into this layout, so the findViewById calls below depend on it.
		inflater.inflate(R.layout.layout_widget_anim, this);
		
		mContext = context;
		mMenuButton = (ImageButton) findViewById(R.id.widget_menu);
		mMenuButton.setOnClickListener(this);
		mMenuExpandLayout = (LinearLayout) findViewById(R.id.widget_menu_expand);
		mMenuAddButton = (ImageButton) findViewById(R.id.widget_menu_add);
		mMenuAddButton.setOnClickListener(this);
		mMenuCancelButton = (ImageButton) findViewById(R.id.widget_menu_cancel);
		mMenuCancelButton.setOnClickListener(this);
		
		mAnimList = (WidgetAnimList) findViewById(R.id.widget_anim_list);
		mAnimList.setMenuID(mMenuExpandLayout);

		mStartAnim = (ImageView) findViewById(R.id.widget_start_anim);
		mStartAnim.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.widget_start_anim:
			mAnimList.startAnim();
			break;
			
		case R.id.widget_menu:
			// A visible cancel mode takes priority: pressing the menu then only hides it and
			// leaves the menu unchanged.
			if(mAnimList.GetCancel() == View.VISIBLE) {
				mAnimList.SetCancel(View.INVISIBLE);
			} else {
				if(mMenuExpandLayout.getVisibility() == View.VISIBLE) {
					mMenuExpandLayout.setVisibility(View.INVISIBLE);
				} else {
					mMenuExpandLayout.setVisibility(View.VISIBLE);

				}
			}
			break;
			
		case R.id.widget_menu_add:
			Intent intent = new Intent(mContext, EditNoteActivity.class);
			intent.putExtra("Note", (Note)null);
			intent.putExtra("Create", true);
			mContext.startActivity(intent);
			
			mMenuExpandLayout.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.widget_menu_cancel:
			// Cancel mode is turned on only when getItem() returns true; the menu closes either
			// way.
			if(mAnimList.getItem()) {
				mAnimList.SetCancel(View.VISIBLE);
			}
			mMenuExpandLayout.setVisibility(View.INVISIBLE);
			break;
		}	
	}
}
