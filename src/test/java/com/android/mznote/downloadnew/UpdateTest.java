/*
 * Checks the update flow against a StandInServer answering for note.example. The app fetches
 * Configure.json and reads VersionCode and Size from it. A VersionCode of 2 leads to downloading
 * MzNote.apk, resuming a partial file with an HTTP Range header. A VersionCode of 1 leads to no
 * download. Tapping update in the side menu then shows a dialog that either offers the install or
 * says the app is current. Each test runs a fresh server on a temporary folder and stops it
 * afterwards.
 */
package com.android.mznote.downloadnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.mznote.AppHost;
import com.android.mznote.MzNote;
import com.android.mznote.R;
import com.android.mznote.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppHost.insertCard();
		server = new StandInServer(tmp.newFolder("www"));
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Home with the update check done (it starts 4 s after the home screen), menu open, update tapped. */
	static AlertDialog checkAndTapUpdate(final MzNote home, Callable<Boolean> checked) throws Exception {
		// 4100 ms of animation passes the 4 s delay so the check has begun; the caller's condition
		// then says when it has finished.
		AppHost.animate(home, 4100);
		AppHost.until(checked);
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AppHost.animate(home, 500);
		home.findViewById(R.id.setting_update).performClick();
		// Returns the dialog the tap opened, read through the shadow.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void newerVersionIsDownloadedResumingAPartialFileAndOfferedForInstall() throws Exception {
		byte[] apk = new byte[5000];
		Arrays.fill(apk, (byte) 7);
		server.put("note.example", "/mznote/Configure.json", "{\"VersionCode\":2,\"Size\":5000}".getBytes());
		server.put("note.example", "/mznote/MzNote.apk", apk);
		// MzNoteV2.apk goes into the folder that holds the notes, found through a throwaway note.
		File partial = new File(AppHost.makeNote("{}", 0).getParentFile(), "MzNoteV2.apk");
		FileOutputStream out = new FileOutputStream(partial);
		// Only the first 1200 of the 5000 bytes are written, so the app has a partial file to
		// resume.
		out.write(apk, 0, 1200);
		out.close();

		final MzNote home = AppHost.startHome();
		AlertDialog offer = checkAndTapUpdate(home, new Callable<Boolean>() {
			public Boolean call() {
				// The new-version badge in the menu appears once the download is finished.
				return home.findViewById(R.id.setting_new_img).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(5000, partial.length());
		// The first request asks for byte 1200 to the end, so only the missing 3800 bytes are sent
		// and the file ends at 5000.
		assertEquals("bytes=1200-", server.requestsTo("note.example", "/mznote/MzNote.apk").get(0).range);
		assertEquals(home.getString(R.string.update_version), message(offer));
		// Accepting the offer starts a view intent on the downloaded file with the package-archive
		// type.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(1);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(partial), install.getData());
	}

	@Test
	public void sameVersionSaysItIsTheLatest() throws Exception {
		server.put("note.example", "/mznote/Configure.json", "{\"VersionCode\":1,\"Size\":5000}".getBytes());
		MzNote home = AppHost.startHome();
		AlertDialog answer = checkAndTapUpdate(home, new Callable<Boolean>() {
			public Boolean call() {
				// Here the check counts as done once Configure.json has been requested; with
				// VersionCode 1 no apk request follows.
				return !server.requestsTo("note.example", "/mznote/Configure.json").isEmpty();
			}
		});
		assertEquals(home.getString(R.string.latest_version), message(answer));
		assertTrue(server.requestsTo("note.example", "/mznote/MzNote.apk").isEmpty());
	}
}
