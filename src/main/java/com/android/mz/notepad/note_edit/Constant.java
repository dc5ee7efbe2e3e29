/*
 * Groups shared keys and values: default-note version key and zip name, preference space, input
 * types, note version, char styles and open-look limits.
 */
package com.android.mz.notepad.note_edit;

/**
 * comm constant
 */
public interface Constant {
    interface DefaultNote {
        String VERSION = "defNote_version";
        String NOTE_ZIP_NAME = "defaultNote.zip";
    }

    String SHARED_SPACE = "notepad";
    String LAST_INPUT_TYPE = "lastInputType";
    float NOTE_VERSION = 1.0f;

    interface InputType {
        String HAND = "hand";
        String SHAND = "sHand";
        String KEYBOARD = "keyboard";
    }

    interface CharStyle {
        /**
         * Powers of two, so styles combine as bit flags: BOLD | UNDERLINE is 5.
         */
        short BOLD = 1;
        short ITALIC = 2;
        short UNDERLINE = 4;
    }

    interface OpenLook {
        int MAX_COUNT = 5;
        String SHOW_COUNT = "openLook_current_count";
    }
}
