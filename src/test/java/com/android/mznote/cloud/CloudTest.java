/*
 * Drives the cloud service with startService intents that carry an order id and an optional note
 * name. It reads the outcomes from three places: folders under a drive directory named by the
 * mznote.cloud.root system property, the Configure shared preferences, and broadcasts with action
 * com.android.mznote.cloudreceiver and an ID extra. Every test signs in first, which the service
 * does on a start without an id, and waits with AppHost.until because results come later. Note
 * folders are named by a 36-character UUID, an underscore and a number that rises with each
 * upload.
 */
package com.android.mznote.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.android.mz.notepad.common.utils.FileUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.AppHost;
import com.android.mznote.data.DataDeal;
import com.android.mznote.data.GlobalInfo;
import com.android.mznote.data.NoteCellDetail;
import com.android.mznote.standin.StandInServer;
import com.android.mznote.tool.ZipUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	StandInServer server;
	File drive;

	@Before
	public void setUp() throws Exception {
		AppHost.insertCard();
		server = new StandInServer(tmp.newFolder("www"));
		drive = tmp.newFolder("drive");
		// The property must be set before the service first starts; tearDown clears it so later
		// tests in the same JVM do not inherit it.
		System.setProperty("mznote.cloud.root", drive.getPath());
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		System.clearProperty("mznote.cloud.root");
	}

	static SharedPreferences prefs() {
		// Mode 0 is private mode; the sign-in values are read from this file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Configure", 0);
	}

	/** What HomeNote.StartCloud sends the service. */
	static void order(int id, String note) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MzNoteCloud.class);
		// An id of 0 and a null note leave the extras out entirely, so the service sees them as
		// absent rather than zero or empty.
		if (id != 0) {
			intent.putExtra("MESSAGE_ID", id);
		}
		if (note != null) {
			intent.putExtra("NOTE_PATH", note);
		}
		RuntimeEnvironment.getApplication().startService(intent);
	}

	static boolean broadcast(int id) {
		// Scans every broadcast the shadow application recorded since start or the last
		// clearBroadcastIntents, so an ID once sent stays found.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.mznote.cloudreceiver".equals(sent.getAction()) && sent.getIntExtra("ID", 0) == id) {
				return true;
			}
		}
		return false;
	}

	static Callable<Boolean> broadcasts(final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return broadcast(id);
			}
		};
	}

	/** Signs in through the service, as its first start does. */
	void signIn() throws Exception {
		// Waits on the temp and recycle folders, which the service makes on the drive after
		// signing in.
		order(0, null);
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return new File(drive, "temp").isDirectory() && new File(drive, "recycle").isDirectory();
			}
		});
	}

	@Test
	public void loadingCopiesThePlugInSignsInAndMakesTheDriveFolders() throws Exception {
		// a newer plug-in whose name climbs out of its folder is kept inside it
		server.put("notes.example", "/mznote/cloud/DynamicCloudDex.json",
				"{\"Url\":\"http://notes.example/mznote/cloud/new.apk\",\"DexName\":\"../new.apk\",\"Size\":3,\"Expire\":1}".getBytes());
		server.put("notes.example", "/mznote/cloud/new.apk", "apk".getBytes());
		signIn();
		assertTrue(new File(SDUtil.getSDPath(), "MzNoteCloud/new.apk").isFile());
		assertFalse(new File(SDUtil.getSDPath(), "new.apk").exists());
		// Besides the described plug-in, the bundled plug-in file is copied next to it.
		assertTrue(new File(SDUtil.getSDPath(), "MzNoteCloud/MzBaiduPcs.apk").isFile());
		// Sign-in leaves an authorization value and the user name in the preferences, sends
		// broadcast 15 and makes the data folder.
		assertTrue(prefs().getString("Authorization", null) != null);
		assertEquals("stand-in user", prefs().getString("LoginUser", null));
		assertTrue(broadcast(15));
		assertTrue(new File(drive, "data").isDirectory());
	}

	/** A note folder zipped as the app uploads it, at data/<name>/note.zip on the drive. */
	File onDrive(String name, String text) throws Exception {
		File local = tmp.newFolder();
		AppHost.write(new File(local, "CORE.note"), AppHost.textNote(text));
		File folder = new File(drive, "data/" + name);
		folder.mkdirs();
		// The empty base path puts CORE.note at the root of the archive.
		ZipUtils.zipFiles(local.listFiles(), new File(folder, "note.zip"), "");
		return folder;
	}

	@Test
	public void syncAllUploadsNewNotesDownloadsMissingOnesAndRecyclesDeletedOnes() throws Exception {
		signIn();
		final File fresh = AppHost.makeNote(AppHost.textNote("fresh"), 1500000000000L);
		// The first 36 characters of the folder name are the UUID; renaming the folder to end in
		// _0 lets the sync treat it as new.
		final String uuid = fresh.getName().substring(0, 36);
		fresh.renameTo(new File(fresh.getParentFile(), uuid + "_0"));
		final String remote = UUID.randomUUID() + "_3";
		// The remote note exists only on the drive.
		onDrive(remote, "remote");
		final String deleted = UUID.randomUUID() + "_2";
		onDrive(deleted, "deleted");
		// The deleted note is on the drive and also in the local delete list that SaveDeleteNotes
		// writes.
		new DataDeal(RuntimeEnvironment.getApplication()).SaveDeleteNotes(deleted);

		final GlobalInfo home = (GlobalInfo) RuntimeEnvironment.getApplication();
		AppHost.startHome();
		order(4, null);
		// Success here means the local note was uploaded and renamed from _0 to _1 on both sides,
		// the remote note was downloaded, and the deleted one was moved to recycle.
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return new File(drive, "data/" + uuid + "_1/note.zip").isFile()
						&& new File(SDUtil.getNotePath(), uuid + "_1/CORE.note").isFile()
						&& new File(SDUtil.getNotePath(), remote + "/CORE.note").isFile()
						&& new File(drive, "recycle/" + deleted).isDirectory();
			}
		});
		assertFalse(new File(drive, "data/" + deleted).exists());
		// Broadcast 12 follows this sync.
		AppHost.until(broadcasts(12));
		// the home list heard of the download and lists the note
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// The home screen started before the order; entries without a Note, such as the ad
				// cell, are skipped while looking for the downloaded folder.
				for (NoteCellDetail cell : home.Notes) {
					if (cell.mNote != null && cell.mNote.noteFolder.getName().equals(remote)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void uploadOneAfterAnEditAndDeleteOne() throws Exception {
		signIn();
		final File note = AppHost.makeNote(AppHost.textNote("v1"), 1500000000000L);
		final String uuid = note.getName().substring(0, 36);
		// The drive holds v1 under the note's current name, and the local copy is then edited to
		// v2.
		onDrive(note.getName(), "v1");
		AppHost.write(new File(note, "CORE.note"), AppHost.textNote("v2"));

		order(3, note.getName());
		// Uploading one note replaces the drive copy: a folder ending in _2 appears and the one
		// ending in _1 is gone.
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return new File(drive, "data/" + uuid + "_2/note.zip").isFile()
						&& !new File(drive, "data/" + uuid + "_1").exists();
			}
		});
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// The local folder is renamed to _2 as well, which is the name the delete order
				// below must use.
				return new File(SDUtil.getNotePath(), uuid + "_2").isDirectory();
			}
		});

		// Order 7 with the new name moves the drive copy into recycle.
		order(7, uuid + "_2");
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return new File(drive, "recycle/" + uuid + "_2").isDirectory();
			}
		});
	}

	@Test
	public void aSingleFileIsUploadedWhenTheDriveHasRoom() throws Exception {
		signIn();
		final String key = UUID.randomUUID().toString();
		// A single plain file named by a UUID and _0.txt, not a note folder.
		AppHost.write(new File(SDUtil.getNotePath(), key + "_0.txt"), "plain");
		order(3, key + "_0.txt");
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				File[] data = new File(drive, "data").listFiles();
				// The only entry under data must keep the UUID prefix and the .txt suffix.
				return data.length == 1 && data[0].getName().startsWith(key) && data[0].getName().endsWith(".txt");
			}
		});
	}

	@Test
	public void aBrokenDownloadOrAFullDriveStopsTheSyncWithAnError() throws Exception {
		signIn();
		// A drive note whose note.zip holds plain text, so its download cannot be unpacked.
		File broken = new File(drive, "data/" + UUID.randomUUID() + "_1");
		broken.mkdirs();
		AppHost.write(new File(broken, "note.zip"), "not a zip");
		order(4, null);
		AppHost.until(broadcasts(13));
		// The failed sync ends with broadcast 13, and broadcast 5 is never sent.
		assertFalse(broadcast(5));

		// Clearing the recorded broadcasts makes the next wait see only a 13 from the second run.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		FileUtil.delFolder(broken);
		// A file as long as ALLOCATED fills the drive's whole allotment, so any upload has no
		// room.
		RandomAccessFile full = new RandomAccessFile(new File(drive, "full"), "rw");
		full.setLength(com.android.cloud.MzNoteCloud.ALLOCATED);
		full.close();
		String single = UUID.randomUUID() + "_0.txt";
		AppHost.write(new File(SDUtil.getNotePath(), single), "plain");
		order(3, single);
		AppHost.until(broadcasts(13));
	}

	@Test
	public void stopEndsTheServiceAndSaysSo() throws Exception {
		signIn();
		// Order 13 stops the service, and the service answers with broadcast 13.
		order(13, null);
		AppHost.until(broadcasts(13));
	}
}
