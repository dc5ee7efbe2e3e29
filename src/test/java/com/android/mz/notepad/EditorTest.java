/*
 * Robolectric tests that drive EditNoteActivity as a user would: opening new, existing, missing
 * and broken notes, typing through the input connection, hand and quick writing, selection,
 * clipboard, recolouring, pictures, scrolling, and saving on back or pause. Static helpers open
 * the editor and wait for loading to end, send touches either straight to a view or through the
 * window at a view's centre, and tap bar buttons by index. The editor works on its own threads, so
 * waitFor keeps advancing the main looper with AppHost.animate and sleeping until a condition
 * holds. Helpers such as handWritten, longPress, copied and click each leave the editor in a state
 * the next step relies on.
 */
package com.android.mz.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.mz.notepad.common.Note;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.PitchStatus;
import com.android.mz.notepad.note_edit.model.NCharBase;
import com.android.mz.notepad.note_edit.model.NCharKeyboard2;
import com.android.mz.notepad.note_edit.model.NCharMaobi2Pack;
import com.android.mz.notepad.note_edit.model.NCharPicPack;
import com.android.mznote.AppHost;
import com.android.mznote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	@Before
	public void setUp() {
		// Notes live on external storage, so each test starts with a mounted card that has free
		// space.
		AppHost.insertCard();
	}

	public static EditNoteActivity open(File note) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNoteActivity.class);
		if (note != null) {
			// A null file opens a blank new note, and otherwise the Note extra names the folder to
			// edit.
			intent.putExtra("Note", new Note(note));
		}
		final EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class, intent).setup().get();
		// Only an editor with a control waits for loading and gets its reminder dismissed; a
		// missing note is checked with no such wait.
		if (editor.control != null) {
			waitFor(editor, new Callable<Boolean>() {
				public Boolean call() {
					return !editor.control.loading;
				}
			});
			// the user's first touch dismisses the quick-writing reminder that covers a first start
			View remind = editor.findViewById(R.id.quickRemind);
			if (remind.getVisibility() != View.GONE) {
				// The tap goes through the window, so the reminder lying on top takes it.
				tapOnScreen(editor, remind);
			}
		}
		return editor;
	}

	/** Lets the app's threads and the main looper run until the condition holds (at most 5 s). */
	public static void waitFor(EditNoteActivity editor, Callable<Boolean> condition) throws Exception {
		// The condition is checked before each round, so one that already holds costs nothing.
		// Each round runs 100 ms of looper time with drawing, then sleeps 50 ms so worker threads
		// can go on.
		for (int i = 0; i < 50 && !condition.call(); i++) {
			AppHost.animate(editor, 100);
			Thread.sleep(50);
		}
		// The test fails here when 50 rounds pass without the condition holding.
		assertTrue(condition.call());
	}

	public static String text(EditNoteActivity editor) {
		StringBuilder sb = new StringBuilder();
		for (NCharBase n : editor.control.page.nchars) {
			// Keyboard chars add their value and every other kind adds '*', so brush and picture
			// chars read as * in expected strings.
			sb.append(n instanceof NCharKeyboard2 ? ((NCharKeyboard2) n).getV() : '*');
		}
		return sb.toString();
	}

	/**
	 * Sends the event straight to the given view, so views over it in the window never see it,
	 * unlike touchOnScreen.
	 */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** A touch through the window at the middle of the view's place: whatever lies on top there takes it. */
	public static void touchOnScreen(Activity activity, View view, int action) {
		int[] at = new int[2];
		// Window coordinates are what Activity.dispatchTouchEvent expects, so the centre is the
		// location plus half of each size.
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
				at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
	}

	public static void tapOnScreen(Activity activity, View view) {
		touchOnScreen(activity, view, MotionEvent.ACTION_DOWN);
		touchOnScreen(activity, view, MotionEvent.ACTION_UP);
		// a click is posted to the main looper
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps button i of the bottom bar where it shows on the screen. */
	public static void bar(EditNoteActivity editor, int i) {
		// The children of scroll_layout are the bar buttons in order; the tests use 1 for
		// pictures, 2 for hand writing, 3 for quick writing and 4 for the keyboard.
		tapOnScreen(editor, ((ViewGroup) editor.findViewById(R.id.scroll_layout)).getChildAt(i));
	}

	/** The hand panel's Menu: the bottom bar slides back. */
	static void barBack(EditNoteActivity editor) {
		tapOnScreen(editor, editor.findViewById(R.id.btn_menu_link));
		AppHost.animate(editor, 400);
	}

	public static InputConnection keyboard(EditNoteActivity editor) {
		bar(editor, 4);
		// Text sent through the connection taken from the editor's tvkb reaches the page without a
		// real soft keyboard.
		return editor.tvkb.onCreateInputConnection(new EditorInfo());
	}

	/** BACK as the user gives it: the first press only hides the quick-writing reminder while it shows. */
	static void back(EditNoteActivity editor) {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		if (editor.findViewById(R.id.quickRemind).getVisibility() != View.GONE) {
			editor.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals(View.GONE, editor.findViewById(R.id.quickRemind).getVisibility());
		}
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, back);
	}

	public static void closed(final EditNoteActivity editor) throws Exception {
		back(editor);
		waitFor(editor, new Callable<Boolean>() {
			public Boolean call() {
				// The editor may finish only after work off the main thread, so closed waits
				// rather than checking once.
				return editor.isFinishing();
			}
		});
	}

	@Test
	public void opensNewNoteWithBarAndLastInputModeAndExistingNoteWithItsChars() throws Exception {
		// A new note takes its writing mode from lastInputType in the notepad preferences, set
		// here to keyboard.
		RuntimeEnvironment.getApplication().getSharedPreferences("notepad", 0).edit().putString("lastInputType", "keyboard").commit();
		EditNoteActivity editor = open(null);
		assertTrue(editor.control.nnote.noteFolder().isDirectory());
		assertEquals(0, editor.control.page.nchars.size());
		// A new note shows the bottom bar with five buttons.
		assertEquals(5, ((ViewGroup) editor.findViewById(R.id.scroll_layout)).getChildCount());
		assertEquals(ControlCore.WritingType.KEYBOARD, editor.control.writingType);

		// 1500000000000L is written to the folder's LAST_MODIFIED file.
		EditNoteActivity existing = open(AppHost.makeNote(AppHost.textNote("hi"), 1500000000000L));
		assertEquals("hi", text(existing));
		// After layout has run, the second char's right edge lies right of the first's, so the two
		// were placed in order.
		AppHost.animate(existing, 300);
		assertTrue(existing.control.page.nchars.get(1).rect.right > existing.control.page.nchars.get(0).rect.right);
	}

	@Test
	public void missingNoteToastsAndFinishes() throws Exception {
		// gone_1 sits beside a real note folder but is never created.
		EditNoteActivity editor = open(new File(AppHost.makeNote("{}", 0).getParentFile(), "gone_1"));
		assertTrue(editor.isFinishing());
		assertEquals(editor.getString(R.string.widget_note_no_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadableNoteStillOpensForEditing() throws Exception {
		// An empty CORE.note cannot be parsed, yet loading must still end.
		File broken = AppHost.makeNote("", 1500000000000L);
		EditNoteActivity editor = open(broken);
		assertFalse(editor.control.loading);
	}

	@Test
	public void keyboardTypesComposesAndHandlesKeys() throws Exception {
		EditNoteActivity editor = open(null);
		InputConnection ic = keyboard(editor);
		assertEquals(ControlCore.WritingType.KEYBOARD, editor.control.writingType);
		ic.commitText("ab", 1);
		// Composing text shows in the page before it is committed; a new composition replaces the
		// old one, and a commit replaces it again, so abxy becomes abc.
		ic.setComposingText("x", 1);
		assertEquals("abx", text(editor));
		ic.setComposingText("xy", 1);
		assertEquals("abxy", text(editor));
		ic.commitText("c", 1);
		assertEquals("abc", text(editor));
		// DEL removes c, ENTER adds a newline and KEYCODE_7 types 7, giving ab\n7.
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7));
		assertEquals("ab\n7", text(editor));
		// a composition the keyboard finishes stays
		ic.setComposingText("d", 1);
		ic.finishComposingText();
		ic.commitText("e", 1);
		assertEquals("ab\n7de", text(editor));
	}

	@Test
	public void handPanelSpaceNewLineDeleteAndMenuBackToTheBar() throws Exception {
		final EditNoteActivity editor = open(null);
		// Four typed chars give the held delete further down something to remove.
		keyboard(editor).commitText("abcd", 1);
		// the pen replaces the bar with the hand panel
		handWritten(editor);
		AppHost.animate(editor, 400);
		tapOnScreen(editor, editor.findViewById(R.id.ibtn_nbsp));
		tapOnScreen(editor, editor.findViewById(R.id.ibtn_newline));
		// The written glyph reads as *, followed by the space and the newline from the panel
		// buttons.
		assertEquals("abcd* \n", text(editor));
		View del = editor.findViewById(R.id.ibtn_del);
		tapOnScreen(editor, del);
		assertEquals("abcd* ", text(editor));
		// Holding delete for 1.5 s repeats the deletion, so at least three of the six chars go;
		// only an upper bound on what is left is checked because the count depends on timing.
		touchOnScreen(editor, del, MotionEvent.ACTION_DOWN);
		Thread.sleep(1500);
		touchOnScreen(editor, del, MotionEvent.ACTION_UP);
		String left = text(editor);
		assertTrue(left.length() < 4);
		// the hint that follows the writing shows just above the panel
		final View hint = editor.findViewById(R.id.openLookView);
		waitFor(editor, new Callable<Boolean>() {
			public Boolean call() {
				return hint.getVisibility() == View.VISIBLE;
			}
		});
		AppHost.animate(editor, 100);
		assertEquals(editor.findViewById(R.id.handwrite_layout).getTop(), hint.getBottom());

		// Going back to the bar and then to the keyboard leaves the remaining text as it was.
		barBack(editor);
		bar(editor, 4);
		assertEquals(ControlCore.WritingType.KEYBOARD, editor.control.writingType);
		assertEquals(left, text(editor));
	}

	@Test
	public void tapMovesTheCursor() throws Exception {
		EditNoteActivity editor = open(null);
		keyboard(editor).commitText("abc", 1);
		AppHost.animate(editor, 300);
		assertEquals(2, editor.control.cursor.index);
		NCharBase b = editor.control.page.nchars.get(1);
		// A tap just inside the left edge of b, at index 1, sets the cursor index to 0, so the
		// cursor follows a.
		tap(editor.eView, b.rect.left + 1, b.rect.centerY());
		assertEquals(0, editor.control.cursor.index);
	}

	@Test
	public void backSavesNoteWithItsPicturesAndReturnsItsId() throws Exception {
		final EditNoteActivity editor = open(null);
		keyboard(editor).commitText("saved", 1);
		closed(editor);
		// Result code 2 comes with a saved note; the blank and unedited notes of the next test
		// give 1.
		assertEquals(2, shadowOf(editor).getResultCode());
		File folder = editor.control.nnote.noteFolder();
		assertEquals(folder.getName(), shadowOf(editor).getResultIntent().getStringExtra("Note"));
		// A save writes CORE.note and four PNG images into the note folder.
		for (String name : new String[] { "CORE.note", "TAG.png", "WIDGET.png", "WIDGET2.png", "BTAG.png" }) {
			assertTrue(name, new File(folder, name).exists());
		}
		assertEquals("saved", text(open(folder)));
	}

	@Test
	public void blankNewNoteIsRemovedOnBackAndEditsAreSavedOnPause() throws Exception {
		final EditNoteActivity blank = open(null);
		closed(blank);
		assertEquals(1, shadowOf(blank).getResultCode());
		// A new note left blank is deleted along with its folder.
		assertFalse(blank.control.nnote.noteFolder().exists());

		File kept = AppHost.makeNote(AppHost.textNote("kept"), 1500000000000L);
		EditNoteActivity unedited = open(kept);
		closed(unedited);
		assertEquals(1, shadowOf(unedited).getResultCode());
		// An existing note opened and closed without edits stays on the card.
		assertTrue(kept.exists());

		// The controller is kept so the activity can be paused rather than closed.
		ActivityController<EditNoteActivity> controller = Robolectric.buildActivity(EditNoteActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditNoteActivity.class)).setup();
		final EditNoteActivity paused = controller.get();
		keyboard(paused).commitText("kept", 1);
		controller.pause();
		final File core = new File(paused.control.nnote.noteFolder(), "CORE.note");
		// The save on pause may finish after pause returns, so the test waits for CORE.note.
		waitFor(paused, new Callable<Boolean>() {
			public Boolean call() {
				return core.exists();
			}
		});
	}

	/** One pen stroke on the page, with event times 20 ms apart. */
	static void stroke(View page, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten moves are spread evenly from start to end; the first lies at a tenth of the way, and
		// the up event comes 220 ms after the down.
		for (int i = 1; i <= 10; i++) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static int brushChars(EditNoteActivity editor) {
		int n = 0;
		for (NCharBase c : editor.control.page.nchars) {
			// Brush chars are the page's NCharMaobi2Pack entries.
			if (c instanceof NCharMaobi2Pack) {
				n++;
			}
		}
		return n;
	}

	/** One glyph written by hand (bar button 2) in the open editor. */
	static EditNoteActivity handWritten(final EditNoteActivity editor) throws Exception {
		bar(editor, 2);
		stroke(editor.eView, 60, 120, 200, 300);
		waitFor(editor, new Callable<Boolean>() {
			public Boolean call() {
				return brushChars(editor) == 1;
			}
		});
		return editor;
	}

	@Test
	public void handWritingBecomesBrushCharWithItsPng() throws Exception {
		final EditNoteActivity editor = handWritten(open(null));
		NCharMaobi2Pack brush = (NCharMaobi2Pack) editor.control.page.nchars.get(0);
		assertTrue(brush.nameToFile().getName().endsWith(".maobi"));
		assertTrue(BitmapFactory.decodeFile(brush.nameToFile().getPath()).getHeight() > 0);
	}

	@Test
	public void quickWritingCommitsWhenThePenChangesHalves() throws Exception {
		final EditNoteActivity editor = open(null);
		bar(editor, 3);
		// The bottom of judgeTR splits the board into halves, and the first stroke lies wholly
		// above it, from 150 px to 20 px over it.
		int middle = editor.control.handWriteBoard.judgeTR.bottom;
		stroke(editor.eView, 60, middle - 150, 200, middle - 20);
		// handRect.top follows the stroke's highest point, which here is middle - 150.
		assertEquals(middle - 150, editor.control.handWriteBoard.handRect.top);
		// the pen comes down in the other half: the glyph written so far is committed at once
		touch(editor.eView, MotionEvent.ACTION_DOWN, 60, middle + 20);
		assertEquals(middle + 20, editor.control.handWriteBoard.handRect.top);
		touch(editor.eView, MotionEvent.ACTION_UP, 60, middle + 20);
		// the pen's last tap is handled too, before the next test's editor opens
		waitFor(editor, new Callable<Boolean>() {
			public Boolean call() {
				// lastTouchTime going back to null shows the board has finished with the last tap.
				return brushChars(editor) == 1 && editor.control.handWriteBoard.lastTouchTime == null;
			}
		});
	}

	static void longPress(final EditNoteActivity editor, float x, float y) throws Exception {
		touch(editor.eView, MotionEvent.ACTION_DOWN, x, y);
		// With the finger held down, time passes until pitch status turns to activated.
		waitFor(editor, new Callable<Boolean>() {
			public Boolean call() {
				return editor.control.pitch.curStatus == PitchStatus.activated;
			}
		});
		// the finger still rests there: the cursor follows it while activated
		touch(editor.eView, MotionEvent.ACTION_MOVE, x, y);
		touch(editor.eView, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void longPressOpensFrameAndSelectsOneOrAll() throws Exception {
		EditNoteActivity editor = open(null);
		keyboard(editor).commitText("abc", 1);
		bar(editor, 4);
		AppHost.animate(editor, 300);
		NCharBase b = editor.control.page.nchars.get(1);
		// Pressing just inside b's right edge and then clicking char_sel selects that single char.
		longPress(editor, b.rect.right - 1, b.rect.centerY());
		AppHost.animate(editor, 200);
		// The activated frame has slid up into the screen.
		assertTrue(editor.findViewById(R.id.activated_layout).getTop() < EditNoteActivity.screenH);
		editor.findViewById(R.id.char_sel).performClick();
		assertEquals(PitchStatus.pitchOn, editor.control.pitch.curStatus);
		copied(editor, "b");
		editor.findViewById(R.id.char_sel_all).performClick();
		// the cursor goes after the last char
		assertEquals(editor.control.page.nchars.get(2).rect.right, editor.control.cursor.x, 0);
		copied(editor, "abc");
	}

	static void copied(final EditNoteActivity editor, final String expected) throws Exception {
		// The toast count taken before the click tells the copy's toast apart from earlier ones.
		final int toasts = ShadowToast.shownToastCount();
		editor.findViewById(R.id.char_copy).performClick();
		// the copy's toast comes last, from the copying thread
		waitFor(editor, new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(String.valueOf(editor.clipboard.getText()))
						&& editor.control.pitch.curStatus == PitchStatus.none
						&& ShadowToast.shownToastCount() > toasts;
			}
		});
	}

	/** Clicks a paste or cut button, waits for the thread it starts, then for the page's text. */
	static void click(final EditNoteActivity editor, int id, final String expected) throws Exception {
		// Threads that existed before the click are remembered, so only those the click starts are
		// joined, each for at most 5 s.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		editor.findViewById(id).performClick();
		// the thread clears the selection after the text is in place, so the next selection waits for it
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(5000);
			}
		}
		waitFor(editor, new Callable<Boolean>() {
			public Boolean call() {
				return text(editor).equals(expected);
			}
		});
	}

	@Test
	public void copyCutAndPasteInsideTheAppAndFromAnotherApp() throws Exception {
		final EditNoteActivity editor = open(null);
		keyboard(editor).commitText("ab", 1);
		// selAll followed by copy puts ab on the clipboard, and paste2 adds it after the page's
		// chars.
		editor.control.pitch.selAll();
		copied(editor, "ab");
		click(editor, R.id.char_paste2, "abab");
		editor.control.pitch.selAll();
		// Cutting all of abab leaves an empty page and abab on the clipboard, which paste3 puts
		// back.
		click(editor, R.id.char_cut, "");
		click(editor, R.id.char_paste3, "abab");
		// Text placed on the clipboard from outside the app pastes as plain chars after the
		// existing ones.
		editor.clipboard.setText("zz");
		click(editor, R.id.char_paste2, "ababzz");
	}

	@Test
	public void recolourTurnsSelectionAndBrushPngRed() throws Exception {
		final EditNoteActivity editor = handWritten(open(null));
		barBack(editor);
		keyboard(editor).commitText("a", 1);
		editor.control.pitch.selAll();
		// Red is applied to both the brush char and the typed a, and the test waits until both
		// have c equal to 1.
		editor.findViewById(R.id.char_font_color_red).performClick();
		final NCharMaobi2Pack brush = (NCharMaobi2Pack) editor.control.page.nchars.get(0);
		waitFor(editor, new Callable<Boolean>() {
			public Boolean call() {
				return editor.control.page.nchars.get(1).c == 1 && brush.c == 1;
			}
		});
		Bitmap png = BitmapFactory.decodeFile(brush.nameToFile().getPath());
		boolean red = false;
		for (int x = 0; x < png.getWidth(); x++) {
			for (int y = 0; y < png.getHeight(); y++) {
				int p = png.getPixel(x, y);
				// A pixel counts as red when it is visible, its red is above 200 and its green
				// below 60; one such pixel is enough.
				red |= Color.alpha(p) > 0 && Color.red(p) > 200 && Color.green(p) < 60;
			}
		}
		assertTrue(red);
	}

	/** A 60 x 40 photo whose EXIF says it was taken turned by 90 degrees. */
	static void photo(File file) throws Exception {
		// The JPEG is stored 60 wide and 40 high, and the EXIF tag marks it as rotated 90 degrees,
		// so an upright copy is 40 by 60.
		Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
	}

	static NCharPicPack inserted(final EditNoteActivity editor) throws Exception {
		waitFor(editor, new Callable<Boolean>() {
			public Boolean call() {
				// An inserted picture is followed by a newline, so the page reads *\n.
				return text(editor).equals("*\n");
			}
		});
		return (NCharPicPack) editor.control.page.nchars.get(0);
	}

	@Test
	public void cameraPictureIsTurnedUprightStoredAndOpensFullSize() throws Exception {
		EditNoteActivity editor = open(null);
		bar(editor, 1);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.insert_img).getVisibility());
		editor.findViewById(R.id.insert_camera).performClick();
		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written to the path the camera intent asked for before the result is
		// delivered.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);

		NCharPicPack pic = inserted(editor);
		assertTrue(pic.curFile.getName().endsWith(".nImg"));
		Bitmap stored = BitmapFactory.decodeFile(pic.curFile.getPath());
		// A width of 40 and a height of 60 show the stored image turned as the EXIF tag says.
		assertEquals(40, stored.getWidth());
		assertEquals(60, stored.getHeight());

		// The cursor is put on the picture so the full-size button opens that picture.
		editor.control.cursor.index = 0;
		editor.findViewById(R.id.btn_img_full).performClick();
		// settle gives the editor's threads and the looper time to start the viewer.
		AppHost.settle(2);
		Intent view = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(pic.curFile), view.getData());
	}

	@Test
	public void albumPictureIsInserted() throws Exception {
		AppHost.Media.install();
		// The photo is placed next to the notes' folder, outside any single note.
		File chosen = new File(AppHost.makeNote("{}", 0).getParentFile().getParentFile(), "DCIM.jpg");
		photo(chosen);
		// The photo is registered in AppHost's media provider, and its row uri is what the album
		// result hands back.
		Uri row = AppHost.Media.add(chosen);
		EditNoteActivity editor = open(null);
		bar(editor, 1);
		editor.findViewById(R.id.insert_album).performClick();
		Intent album = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(editor).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(row));
		NCharPicPack picture = inserted(editor);
		// The picture keeps the chosen file's path as its source.
		assertEquals(chosen.getPath(), picture.nCharPic.getSrcP());
		// a copy of the picture leaves the one in the note whole
		editor.control.pitch.selAll();
		copied(editor, "*\n");
		assertNotNull(picture.core);
	}

	@Test
	public void pageScrollsWithTheCursorTheArrowsAndTheBar() throws Exception {
		final EditNoteActivity editor = open(null);
		final ControlCore core = editor.control;
		// titleBar.height is the page's top when it is not scrolled.
		final int top = core.titleBar.height;
		InputConnection ic = keyboard(editor);
		// Thirty newlines, each followed by 150 ms of animation, push the cursor down so the page
		// scrolls up, with initY under top and the cursor still visible.
		for (int i = 0; i < 30; i++) {
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			AppHost.animate(editor, 150);
		}
		assertTrue(core.page.initY < top);
		assertTrue(core.cursor.y < core.visibleHeight);

		// Switching to hand writing hides the keyboard.
		bar(editor, 2);
		Rect up = core.scroll.scrollArrow.scrollTop.rect();
		// with the keyboard gone, the first touch shows the arrows and the bar
		tap(editor.eView, up.centerX(), up.centerY());
		assertTrue(core.scroll.show);
		AppHost.animate(editor, 300);
		int before = core.page.initY;
		tap(editor.eView, up.centerX(), up.centerY());
		// A second tap on the up arrow raises initY, moving the page back toward its start.
		assertTrue(core.page.initY > before);

		Rect thumb = core.scroll.scrollBar.rect();
		before = core.page.initY;
		// Dragging the thumb up by 200 px scrolls the page all the way back, so initY returns to
		// top.
		touch(editor.eView, MotionEvent.ACTION_DOWN, thumb.centerX(), thumb.centerY());
		touch(editor.eView, MotionEvent.ACTION_MOVE, thumb.centerX(), thumb.centerY() - 200);
		touch(editor.eView, MotionEvent.ACTION_UP, thumb.centerX(), thumb.centerY() - 200);
		waitFor(editor, new Callable<Boolean>() {
			public Boolean call() {
				return core.page.initY == top;
			}
		});

		// a picture of a page too long to draw whole leaves the chars where they stand
		ic.commitText(new String(new char[600]).replace('\0', '\n') + "z", 1);
		AppHost.animate(editor, 50);
		float last = core.page.nchars.get(core.page.nchars.size() - 1).rect.top;
		core.page.createNoteImg().recycle();
		// The last char's top must be the same before and after the image is built.
		assertEquals(last, core.page.nchars.get(core.page.nchars.size() - 1).rect.top, 0);
	}
}
