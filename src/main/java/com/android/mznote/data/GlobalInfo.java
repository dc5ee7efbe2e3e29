/*
 * Holds one note-cell list for the process, reachable through the application object.
 */
package com.android.mznote.data;

import android.app.Application;

import java.util.ArrayList;

public class GlobalInfo extends Application {
	
	public ArrayList<NoteCellDetail> Notes = new ArrayList<NoteCellDetail>();
}
