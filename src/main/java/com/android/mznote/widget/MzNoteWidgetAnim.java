/*
 * Activity that shows the collapsed widget layout over the note background drawable; its onStart
 * adds nothing beyond the default.
 */
package com.android.mznote.widget;

import android.app.Activity;
import android.os.Bundle;

import com.android.mznote.R;

public class MzNoteWidgetAnim extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_widget_collapse);
		getWindow().setBackgroundDrawableResource(R.drawable.note_bg);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
