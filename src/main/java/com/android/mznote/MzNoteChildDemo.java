/*
 * Demo child screen that shows the note text from the "Note" extra. OK returns that text with
 * result code 2. Cancel returns result code 1 after adding one entry each to the system, hand and
 * speed IME lists of the usage record.
 */
package com.android.mznote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MzNoteChildDemo extends MzActivity {

    private TextView textView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_note_child_demo);

        textView = (TextView) this.findViewById(R.id.demo_text);

        Intent intent = getIntent();
        String text = intent.getStringExtra("Note");

        textView.setText(text);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // "demo" is not one of the IDs excluded in MzActivity.onStop, so leaving this screen
        // schedules a CollectEnd.
        super.SetID("demo");
    }

    public void EditOK(View v) {
        Intent intent = new Intent();
        // The text is read back from the view, so it is the same text that onCreate put there from
        // the launching intent.
        intent.putExtra("Note", textView.getText());
        MzNoteChildDemo.this.setResult(2, intent);
        finish();
    }

    public void EditFAIL(View v) {
        setResult(1);
        super.SetSystemIME("systime");
        super.SetHandIME("handtime");
        super.SetSpeedIME("speedtime");
        finish();
    }
}
