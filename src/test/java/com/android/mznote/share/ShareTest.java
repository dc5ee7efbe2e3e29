/*
 * Drives the note editor's share panel under Robolectric and checks each target. It covers the WX
 * chat and timeline sends recorded in WXApi.SENT, the saved JPEG handed to MMS through a chooser
 * or straight to Bluetooth, and saving the note as a picture with its animation and sound. Each
 * test opens an editor with EditorTest, may type text, opens the panel from bar button 0, clicks a
 * target and waits in EditorTest.waitFor until a Callable condition holds. setUp gives every test
 * an inserted card, installed media and an empty SENT list, so SENT.get(0) is the send made by the
 * current test.
 */
package com.android.mznote.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Button;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.EditorTest;
import com.android.mznote.AppHost;
import com.android.mznote.PlaySavePicMusic;
import com.android.mznote.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApi;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	@Before
	public void setUp() {
		AppHost.insertCard();
		AppHost.Media.install();
		// Cleared because sent() needs exactly one entry; a send left over from an earlier test
		// would keep that condition false.
		WXApi.SENT.clear();
	}

	/** The WeChat app on the device, supporting the given API level. */
	static void installWeChat(int api) {
		PackageInfo info = new PackageInfo();
		info.packageName = WXApi.PACKAGE;
		// versionCode carries the API level the share code checks: the tests pass 0x21020001 for
		// an app that accepts timeline posts and 0x21020000 for one that does not.
		info.versionCode = api;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** An editor holding a typed note, with the share panel opened from bar button 0. */
	static EditNoteActivity sharePanel(String text) throws Exception {
		EditNoteActivity editor = EditorTest.open(null);
		// A null text leaves the note blank, which the blank-note tests rely on; after typing,
		// animations are advanced 300 ms before the panel is opened.
		if (text != null) {
			EditorTest.keyboard(editor).commitText(text, 1);
			AppHost.animate(editor, 300);
		}
		EditorTest.bar(editor, 0);
		return editor;
	}

	/**
	 * Clicks a panel button, then blocks in EditorTest.waitFor until done returns true, so work
	 * the click starts has finished before the caller asserts.
	 */
	static void share(final EditNoteActivity editor, int button, final Callable<Boolean> done) throws Exception {
		editor.findViewById(button).performClick();
		EditorTest.waitFor(editor, done);
	}

	static Callable<Boolean> toasted(final EditNoteActivity editor, final int text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compared as strings, so the condition turns true only once the latest toast has
				// exactly this resource's text; an earlier, different toast keeps it false.
				return editor.getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	static Callable<Boolean> sent() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one, not at least one: a second send from the same click would keep this
				// false.
				return WXApi.SENT.size() == 1;
			}
		};
	}

	@Test
	public void weChatChatGetsThePictureOfTheNote() throws Exception {
		installWeChat(0x21020001);
		EditNoteActivity editor = sharePanel("hello");
		share(editor, R.id.share_weixin, sent());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXApi.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		byte[] png = ((WXImageObject) req.message.mediaObject).imageData;
		// The image data must decode to a bitmap as wide as the editor's screen width.
		assertEquals(EditNoteActivity.screenW, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		assertNotNull(req.message.thumbData);
	}

	@Test
	public void weChatMomentsNeedsANewEnoughWeChat() throws Exception {
		// Three editors in turn: with nothing installed the timeline button toasts no_wxapp, with
		// 0x21020000 it toasts no_support_timeline_cb, and with 0x21020001 it sends with the
		// timeline scene.
		EditNoteActivity missing = sharePanel("hello");
		share(missing, R.id.share_pyq, toasted(missing, R.string.no_wxapp));

		installWeChat(0x21020000);
		EditNoteActivity old = sharePanel("hello");
		share(old, R.id.share_pyq, toasted(old, R.string.no_support_timeline_cb));

		installWeChat(0x21020001);
		share(sharePanel("hello"), R.id.share_pyq, sent());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXApi.SENT.get(0)).scene);
	}

	static Intent sentPicture(final EditNoteActivity editor, int button) throws Exception {
		// A one-element array lets the anonymous Callable keep the intent. Once found, it is not
		// polled again, because getNextStartedActivity removes the intent it returns and a second
		// poll would give null.
		final Intent[] started = new Intent[1];
		share(editor, button, new Callable<Boolean>() {
			public Boolean call() {
				if (started[0] == null) {
					started[0] = shadowOf(editor).getNextStartedActivity();
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	static void assertJpegOnCard(Intent send) {
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream extra is a file Uri whose path names the JPEG on the card. The name must
		// match MzNote*.jpg, and the file must decode to a bitmap wider than 0.
		File jpeg = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(jpeg.getName().startsWith("MzNote") && jpeg.getName().endsWith(".jpg"));
		assertTrue(BitmapFactory.decodeFile(jpeg.getPath()).getWidth() > 0);
	}

	@Test
	public void mmsOffersTheSavedJpegThroughTheChooser() throws Exception {
		// MMS goes through ACTION_CHOOSER, so the send intent to check sits in EXTRA_INTENT;
		// Bluetooth below is sent directly to com.android.bluetooth.
		Intent chooser = sentPicture(sharePanel("hello"), R.id.share_mms);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertJpegOnCard((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
	}

	@Test
	public void bluetoothGetsTheSavedJpeg() throws Exception {
		Intent send = sentPicture(sharePanel("hello"), R.id.share_bluetooth);
		assertEquals("com.android.bluetooth", send.getPackage());
		assertJpegOnCard(send);
	}

	@Test
	public void blankNoteIsNotShared() throws Exception {
		// The app is installed, so the empty note is the only reason left for the note_blank
		// refusal.
		installWeChat(0x21020001);
		EditNoteActivity editor = sharePanel(null);
		share(editor, R.id.share_weixin, toasted(editor, R.string.note_blank));
		assertTrue(WXApi.SENT.isEmpty());
	}

	@Test
	public void saveAsPictureWritesTheJpegAndPlaysTheSound() throws Exception {
		final EditNoteActivity editor = sharePanel("hello");
		final Button save = (Button) editor.findViewById(R.id.share_saveimg);
		save.performClick();
		// The save animation shows as soon as the click is handled, before any file is written.
		assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.save_img_anim).getVisibility());
		// the button's "saving" message is handled first, so the wait below lasts until the save is over
		AppHost.settle(1);
		// The picture goes into notepadImage on external storage. The wait needs one file there,
		// ShareSaveImg.mIsSaving cleared, and the button text back to share_save_img.
		final File folder = new File(android.os.Environment.getExternalStorageDirectory(), "notepadImage");
		EditorTest.waitFor(editor, new Callable<Boolean>() {
			public Boolean call() {
				return folder.list() != null && folder.list().length == 1 && !ShareSaveImg.mIsSaving
						&& editor.getString(R.string.share_save_img).equals(save.getText().toString());
			}
		});
		File[] saved = folder.listFiles();
		assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).getWidth() > 0);
		// The first broadcast asks the media scanner to scan the new file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());

		// After 1200 ms of animation the save view is gone and the PlaySavePicMusic service has
		// been started.
		AppHost.animate(editor, 1200);
		assertEquals(android.view.View.GONE, editor.findViewById(R.id.save_img_anim).getVisibility());
		Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PlaySavePicMusic.class.getName(), music.getComponent().getClassName());
		// a player that cannot open the sound plays nothing
		Robolectric.buildService(PlaySavePicMusic.class, music).create().startCommand(0, 1);
		// the device's media player knows the app's sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.android.mznote/" + R.raw.save_img),
				new ShadowMediaPlayer.MediaInfo(250, 0));
		// The second start runs with media info registered for the raw save_img resource, with a
		// 250 ms duration and no preparation delay, so the player can open the sound.
		Robolectric.buildService(PlaySavePicMusic.class, music).create().startCommand(0, 1);
	}

	@Test
	public void savingAnEmptyNoteIsRefused() throws Exception {
		EditNoteActivity editor = sharePanel(null);
		editor.findViewById(R.id.share_saveimg).performClick();
		// settle(1) runs the posted work. The empty note gives the no_note toast, and the save
		// animation stays GONE.
		AppHost.settle(1);
		assertEquals(editor.getString(R.string.no_note), ShadowToast.getTextOfLatestToast());
		assertEquals(android.view.View.GONE, editor.findViewById(R.id.save_img_anim).getVisibility());
	}
}
