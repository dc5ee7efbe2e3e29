/*
 * A plain Button subclass that implements View.OnClickListener with an empty onClick; the
 * constructor only passes its arguments to Button.
 */
package com.android.mz.notepad.widget.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class BtnRetransmission extends Button implements View.OnClickListener{
   

    public BtnRetransmission(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


	@Override
	public void onClick(View v) {
	}
}
