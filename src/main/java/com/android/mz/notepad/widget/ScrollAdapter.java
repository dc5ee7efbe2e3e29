/*
 * Supplies one ScrollButton per drawable id for the edit screen's bottom bar. The constructor
 * registers itself as the activity's scrollAdapter, and getView records the position in
 * currentLocation before inflating, so a button can read both while it is being constructed.
 * getView inflates a new button on every call.
 */
package com.android.mz.notepad.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mznote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑页底部按钮栏的适配器: 每个位置一个ScrollButton
 */
public class ScrollAdapter extends BaseAdapter {
	private EditNoteActivity context;
	private List<Integer> drawableIds = new ArrayList<Integer>();
	// 正在创建的按钮位置, ScrollButton构造时读取
	public int currentLocation;
	public List<ScrollButton> scrollBtnGroup1 = new ArrayList<ScrollButton>();

	public ScrollAdapter(EditNoteActivity context) {
		this.context = context;
		// 按钮构造时通过activity读取本适配器
		context.scrollAdapter = this;
	}

	public void addObject(int position, int drawableId) {
		// Inserts at position and shifts later ids to the right; position must be between 0 and
		// getCount().
		drawableIds.add(position, drawableId);
	}

	@Override
	public int getCount() {
		return drawableIds.size();
	}

	@Override
	public Object getItem(int position) {
		return drawableIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentLocation = position;
		ScrollButton button = (ScrollButton) LayoutInflater.from(context).inflate(
				R.layout.activity_edit_note_scroll_menu, parent, false);
		// drawableId is set after inflation, so it is not yet available while the button is being
		// constructed.
		button.drawableId = drawableIds.get(position);
		return button;
	}
}
