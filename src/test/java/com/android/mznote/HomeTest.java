/*
 * Exercises the home screen under Robolectric. Each test prepares the host with
 * AppHost.insertCard, writes note folders with AppHost.makeNote and starts the launcher activity.
 * It then checks both the application's shared Notes list and the HomeNoteCell views built from
 * it. The assertions expect the default note at index 0, the ad cell at index 1 and user notes
 * from index 2, newest first. Input arrives as clicks, raw key and touch events, and main-looper
 * time advanced through AppHost.settle and AppHost.animate.
 */
package com.android.mznote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.common.Note;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.data.GlobalInfo;
import com.android.mznote.data.NoteCellDetail;
import com.android.mznote.memory.NotesCache;
import com.android.mznote.view.HomeNote;
import com.android.mznote.view.HomeNoteCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes drawing and bitmaps real, which the thumbnail files and the scroll
 * and layout checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	@Before
	public void setUp() {
		AppHost.insertCard();
	}

	/**
	 * Reads the list the home screen was filled from, kept on the application object, so it shows
	 * the last load rather than what the views display.
	 */
	private static List<NoteCellDetail> listed() {
		return ((GlobalInfo) RuntimeEnvironment.getApplication()).Notes;
	}

	/**
	 * Collects the direct children of the scroll container in on-screen order; every child is
	 * cast, so a child that is not a HomeNoteCell would throw ClassCastException.
	 */
	private static List<HomeNoteCell> cells(MzNote home) {
		List<HomeNoteCell> cells = new ArrayList<HomeNoteCell>();
		android.view.ViewGroup grid = (android.view.ViewGroup) home.findViewById(R.id.home_note_scroll_linear);
		for (int i = 0; i < grid.getChildCount(); i++) {
			cells.add((HomeNoteCell) grid.getChildAt(i));
		}
		return cells;
	}

	@Test
	public void startListsNotesNewestFirstWithDefaultNoteAndAdCell() throws Exception {
		// Explicit timestamps fix the order: 1600000000000 ms is later than 1500000000000 ms, so
		// "newer" must land at index 2 and "older" at index 3.
		File older = AppHost.makeNote(AppHost.textNote("older"), 1500000000000L);
		File newer = AppHost.makeNote(AppHost.textNote("newer"), 1600000000000L);
		MzNote home = AppHost.startHome();

		List<NoteCellDetail> notes = listed();
		assertEquals(4, notes.size());
		File defaultNote = notes.get(0).mNote.noteFolder;
		assertTrue(new File(defaultNote, "defaultNote.properties").exists());
		assertTrue(notes.get(1).mIsAd);
		assertEquals(newer, notes.get(2).mNote.noteFolder);
		assertEquals(older, notes.get(3).mNote.noteFolder);
		// today's note shows its time, an older one only its date with the year
		assertFalse(notes.get(0).mTime.isEmpty());
		// The day text is year.month.day with no leading zeros, as the expected literal shows.
		assertEquals("2020.9.13", notes.get(2).mDay);
		assertTrue(new File(newer, "TAG.png").exists());
		assertEquals(4, cells(home).size());
		// the window keeps its type once it is shown
		assertEquals(WindowManager.LayoutParams.TYPE_BASE_APPLICATION, home.getWindow().getAttributes().type);
		// a load that reaches past the last note counts the pictures it loaded
		NotesCache cache = new NotesCache(home);
		cache.InitAllInfo(false, true);
		// InitAllInfo(false, true) reloads the same four entries, and the range 0 to 10 runs past
		// the last of them, so the count returned is 4.
		assertEquals(Integer.valueOf(4), cache.LoadNotesImagesCache(0, 10));
	}

	@Test
	public void newNoteOpensEditorAndItsResultReloadsTheList() throws Exception {
		MzNote home = AppHost.startHome();
		// Adding starts the editor for a result with no Note extra, unlike the tap on an existing
		// cell in the next test.
		home.findViewById(R.id.home_add_note).performClick();
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(EditNoteActivity.class.getName(), started.getComponent().getClassName());
		assertNull(started.getSerializableExtra("Note"));

		// The new note is dated one second ahead so that it is the newest of all.
		File made = AppHost.makeNote(AppHost.textNote("made"), System.currentTimeMillis() + 1000);
		// Result code 2 with the folder name under Note is the answer the home screen reloads on;
		// after 40 settle rounds the note sits first, ahead of the default note.
		shadowOf(home).receiveResult(started, 2, new Intent().putExtra("Note", made.getName()));
		AppHost.settle(40);
		assertEquals(made, listed().get(0).mNote.noteFolder);
	}

	@Test
	public void tapOpensNoteAndTooNewFormatShowsDialog() throws Exception {
		// A version of 9.0 in the note body makes this note too new to open; its older timestamp
		// still places it at index 2.
		File tooNew = AppHost.makeNote("{\"nchars\":[],\"version\":9.0}", 1500000000000L);
		MzNote home = AppHost.startHome();
		cells(home).get(0).findViewById(R.id.home_note_img).performClick();
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(listed().get(0).mNote.noteFolder, ((Note) started.getSerializableExtra("Note")).noteFolder);

		assertEquals(tooNew, listed().get(2).mNote.noteFolder);
		cells(home).get(2).findViewById(R.id.home_note_img).performClick();
		// Nothing is started for the too-new note; the home shows the nversion_old_msg2 dialog
		// instead.
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals(home.getString(R.string.nversion_old_msg2), message.getText().toString());
	}

	@Test
	public void longPressEntersEditModeAndCancelDeletesTheNote() throws Exception {
		File doomed = AppHost.makeNote(AppHost.textNote("doomed"), 1500000000000L);
		MzNote home = AppHost.startHome();
		View grid = home.findViewById(R.id.home_noteslist_scroll);
		long now = SystemClock.uptimeMillis();
		// Only a DOWN is sent, never an UP, so the finger stays down.
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// Advancing 1100 ms of looper time lets the long-press delay run out, which switches the
		// home into edit mode.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		AppHost.settle(10);
		assertEquals(View.VISIBLE, home.findViewById(R.id.title_ok).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_add_note).getVisibility());

		// Index 2 is the only user note, and its cancel badge is shown only in edit mode.
		HomeNoteCell cell = cells(home).get(2);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.home_note_cancel).getVisibility());
		cell.findViewById(R.id.home_note_cancel).performClick();
		// The click does not remove the folder before it returns, so this waits up to 40 rounds of
		// 200 ms looper time plus a real 25 ms sleep each.
		for (int i = 0; i < 40 && doomed.exists(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			Thread.sleep(25);
		}
		assertFalse(doomed.exists());
		// Two cells remain: the default note and the ad cell.
		assertEquals(2, cells(home).size());

		home.findViewById(R.id.title_ok).performClick();
		AppHost.settle(5);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_add_note).getVisibility());
	}

	private static void openMenu(MzNote home) {
		// Calls onKeyDown directly instead of dispatching the event, then runs 500 ms of animation
		// so the slide has ended before callers assert.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AppHost.animate(home, 500);
	}

	@Test
	public void menuKeyOpensSideMenuAndBackClosesIt() throws Exception {
		MzNote home = AppHost.startHome();
		HomeNote page = (HomeNote) home.findViewById(R.id.home_notes);
		openMenu(home);
		assertEquals(HomeNote.MENU_STATE.OPEN, page.GetMenuMode());
		// A negative horizontal scroll is how the page reveals the menu on its left side.
		assertTrue(page.getScrollX() < 0);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.animate(home, 500);
		assertEquals(HomeNote.MENU_STATE.CLOSE, page.GetMenuMode());
		assertEquals(0, page.getScrollX());
		// Back closed the menu rather than leaving the activity.
		assertFalse(home.isFinishing());
	}

	@Test
	public void aboutShowsVersionAndTapCloses() throws Exception {
		MzNote home = AppHost.startHome();
		openMenu(home);
		home.findViewById(R.id.setting_about).performClick();
		// About is started without a result; the shadow only records the intent, so the activity
		// is built from it by hand.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(MzNoteAbout.class.getName(), started.getComponent().getClassName());
		MzNoteAbout about = Robolectric.buildActivity(MzNoteAbout.class, started).setup().get();
		String version = ((TextView) about.findViewById(R.id.setting_version)).getText().toString();
		assertEquals("Version 1.0", version);
		((View) about.findViewById(R.id.setting_version).getParent()).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void backTwiceQuitsAndQuitButtonFinishes() throws Exception {
		MzNote home = AppHost.startHome();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.settle(2);
		assertEquals(home.getString(R.string.quit_prompt), ShadowToast.getTextOfLatestToast());
		// The first back only shows the quit toast; the second, after two settle rounds, finishes
		// the activity.
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());

		// A fresh activity checks the other way out, the quit entry in the side menu.
		MzNote second = AppHost.startHome();
		openMenu(second);
		second.findViewById(R.id.setting_quit).performClick();
		assertTrue(second.isFinishing());
	}

	@Test
	public void childDemoReturnsItsTextOnOkAndOneOnFail() {
		// The same intent, carrying "draft" as its Note extra, is reused for both demo activities.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MzNoteChildDemo.class).putExtra("Note", "draft");
		MzNoteChildDemo demo = Robolectric.buildActivity(MzNoteChildDemo.class, in).setup().get();
		assertEquals("draft", ((TextView) demo.findViewById(R.id.demo_text)).getText().toString());
		// EditOK answers result code 2 with the shown text as a CharSequence under Note, while
		// EditFAIL answers 1.
		demo.EditOK(null);
		assertEquals(2, shadowOf(demo).getResultCode());
		assertEquals("draft", shadowOf(demo).getResultIntent().getCharSequenceExtra("Note").toString());

		MzNoteChildDemo failed = Robolectric.buildActivity(MzNoteChildDemo.class, in).setup().get();
		failed.EditFAIL(null);
		assertEquals(1, shadowOf(failed).getResultCode());
	}
}
