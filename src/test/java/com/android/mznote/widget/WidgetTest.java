/*
 * Tests the home-screen note widget. It covers configuring the widget by picking a note, and
 * redrawing it on update for bound, unbound and deleted notes. It also covers redrawing after an
 * edit is saved, cancelling the widget when its note is deleted from the home grid, and the
 * animated note list with its menu. Notes are made on the card with AppHost.makeNote plus two
 * 46x40 pictures, and widgets are created through ShadowAppWidgetManager. Bindings live in
 * DataDeal preferences, keyed by WIDGET_NOTE or WIDGET_BG plus the widget id. Updates go straight
 * to MzNoteWidget.onReceive, and getViewFor reads back the views last applied.
 */
package com.android.mznote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mz.notepad.EditNoteActivity;
import com.android.mz.notepad.EditorTest;
import com.android.mz.notepad.common.Note;
import com.android.mznote.AppHost;
import com.android.mznote.MzNote;
import com.android.mznote.R;
import com.android.mznote.data.DataDeal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	private AppWidgetManager manager;
	private DataDeal prefs;

	@Before
	public void setUp() {
		AppHost.insertCard();
		// Both are remade for every test; prefs reads and writes the same preferences the widget
		// code uses.
		manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		prefs = new DataDeal(RuntimeEnvironment.getApplication());
	}

	/** A saved note with the widget pictures the editor draws for it. */
	static File noteWithPictures(String text) throws Exception {
		File folder = AppHost.makeNote(AppHost.textNote(text), System.currentTimeMillis() + 60000);
		for (String name : new String[] { "WIDGET.png", "WIDGET2.png" }) {
			// The pictures are 46 pixels wide, so a later width of 46 shows the widget still uses
			// these files, and any other width shows the editor redrew them.
			Bitmap bm = Bitmap.createBitmap(46, 40, Bitmap.Config.ARGB_8888);
			bm.eraseColor(Color.DKGRAY);
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return folder;
	}

	/** The launcher adds a widget of the app's provider. */
	private int addWidget() {
		ShadowAppWidgetManager host = shadowOf(manager);
		// Registers a widget of MzNoteWidget with the note layout and returns its new id; no
		// update is sent.
		return host.createWidget(MzNoteWidget.class, R.layout.layout_widget_note);
	}

	private View widget(int id) {
		return shadowOf(manager).getViewFor(id);
	}

	/** Taps the widget and returns what it started. */
	private Intent tapWidget(int id) throws Exception {
		widget(id).findViewById(R.id.widget_click).performClick();
		// getNextStartedActivity removes the intent it returns, so each tap's intent can be read
		// only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private void update(int id) {
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id });
		// Calls the provider's onReceive directly, with an update naming only this id.
		new MzNoteWidget().onReceive(RuntimeEnvironment.getApplication(), update);
	}

	private MzNoteWidgetConf configure(int id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MzNoteWidgetConf.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		return Robolectric.buildActivity(MzNoteWidgetConf.class, intent).setup().get();
	}

	private static void pick(Activity picker, int cell) throws Exception {
		ViewGroup grid = (ViewGroup) picker.findViewById(R.id.home_note_scroll_linear);
		// a thumbnail takes taps once it is loaded
		for (int i = 0; i < 80 && (grid.getChildCount() <= cell
				|| !grid.getChildAt(cell).findViewById(R.id.home_note_img).isClickable()); i++) {
			AppHost.settle(1);
		}
		grid.getChildAt(cell).findViewById(R.id.home_note_img).performClick();
		// 300 ms of animation lets the pick's result and finish take effect before the callers
		// assert.
		AppHost.animate(picker, 300);
	}

	@Test
	public void configureBindsThePickedNoteAndDrawsTheWidget() throws Exception {
		File note = noteWithPictures("widget");
		int id = addWidget();
		MzNoteWidgetConf conf = configure(id);
		pick(conf, 0);
		// A finished configuration returns RESULT_OK with the widget id, and stores the picked
		// note's folder name under WIDGET_NOTE plus the id.
		assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
		assertEquals(id, shadowOf(conf).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(conf.isFinishing());
		assertEquals(note.getName(), prefs.GetWidgetID(MzNoteWidgetConf.WIDGET_NOTE + id));
		// the screen and its list each looked for the notes on a card the app never saw: one default note came
		File[] folders = note.getParentFile().listFiles(new java.io.FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory();
			}
		});
		// Two folders: the test note and the single default note.
		assertEquals(2, folders.length);

		ImageView picture = (ImageView) widget(id).findViewById(R.id.widget_img);
		// The widget shows the saved WIDGET picture, as its 46-pixel width proves.
		assertEquals(46, picture.getDrawable().getIntrinsicWidth());
		assertNotNull(widget(id).findViewById(R.id.widget_layout).getBackground());
		Intent opened = tapWidget(id);
		assertEquals(EditNoteActivity.class.getName(), opened.getComponent().getClassName());
		// The tap opens EditNoteActivity on the bound note's own folder.
		assertEquals(note, ((Note) opened.getSerializableExtra("Note")).noteFolder);
	}

	@Test
	public void configureAnswersWithoutNotesOrIdAndRefusesAnEmptyTap() throws Exception {
		int id = addWidget();
		// a tap before the list has loaded
		MzNoteWidgetConf early = Robolectric.buildActivity(MzNoteWidgetConf.class, new Intent()
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).create().get();
		long now = SystemClock.uptimeMillis();
		// A touch on the list before its notes load is refused with RESULT_CANCELED and the
		// widget_blank toast.
		early.findViewById(R.id.widget_noteslist_scroll).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppHost.settle(1);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(early).getResultCode());
		assertEquals(early.getString(R.string.widget_blank), ShadowToast.getTextOfLatestToast());
		// its list still loads, copying the default note before the card is emptied below
		ViewGroup list = (ViewGroup) early.findViewById(R.id.home_note_scroll_linear);
		// Up to 80 settle rounds until at least one cell appears.
		for (int i = 0; i < 80 && list.getChildCount() == 0; i++) {
			AppHost.settle(1);
		}

		// no widget id: nothing to configure, nothing stored
		MzNoteWidgetConf noId = Robolectric.buildActivity(MzNoteWidgetConf.class).setup().get();
		assertTrue(noId.isFinishing());
		assertNull(prefs.GetWidgetID(MzNoteWidgetConf.WIDGET_NOTE + AppWidgetManager.INVALID_APPWIDGET_ID));

		// no notes at all (the default note already given once)
		AppHost.write(new File(AppHost.makeNote("{}", 0).getParentFile(), "notepad.properties"), "defNote_version=1.0");
		for (File f : AppHost.makeNote("{}", 0).getParentFile().listFiles()) {
			if (f.isDirectory()) {
				com.android.mz.notepad.common.utils.FileUtil.delFolder(f);
			}
		}
		MzNoteWidgetConf none = configure(id);
		assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
		assertTrue(none.isFinishing());
	}

	@Test
	public void updateDrawsBoundUnboundAndDeletedNotes() throws Exception {
		File note = noteWithPictures("bound");
		int bound = addWidget();
		// The binding is written by hand: the note name under WIDGET_NOTE plus the id, and
		// background 2 under WIDGET_BG plus the id.
		prefs.SaveWidgetID(MzNoteWidgetConf.WIDGET_NOTE + bound, note.getName());
		prefs.SaveWidgetBg(MzNoteWidgetConf.WIDGET_BG + bound, 2);
		update(bound);
		assertEquals(View.VISIBLE, widget(bound).findViewById(R.id.widget_img).getVisibility());
		assertEquals(EditNoteActivity.class.getName(), tapWidget(bound).getComponent().getClassName());

		int unbound = addWidget();
		// An unbound widget shows widget_text, and its tap opens MzNote instead of the editor.
		update(unbound);
		assertEquals(View.VISIBLE, widget(unbound).findViewById(R.id.widget_text).getVisibility());
		assertEquals(MzNote.class.getName(), tapWidget(unbound).getComponent().getClassName());

		// Once the bound note's folder is gone, an update shows widget_cancel and hides the click
		// area.
		com.android.mz.notepad.common.utils.FileUtil.delFolder(note);
		update(bound);
		TextView text = (TextView) widget(bound).findViewById(R.id.widget_text);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.widget_cancel), text.getText().toString());
		assertEquals(View.GONE, widget(bound).findViewById(R.id.widget_click).getVisibility());
	}

	@Test
	public void savingAnEditRedrawsItsWidgetKeepingBackgroundAndTapAndMovesItFirstInTheList() throws Exception {
		File other = noteWithPictures("other");
		File note = noteWithPictures("edited");
		// Both notes are in the anim list; after the edit, note must be at index 0.
		prefs.SaveWidgetAnim(note.getName());
		prefs.SaveWidgetAnim(other.getName());
		int id = addWidget();
		prefs.SaveWidgetID(MzNoteWidgetConf.WIDGET_NOTE + id, note.getName());
		prefs.SaveWidgetName(note.getName(), id);
		// Background 1 is stored so the redraw below can be checked to still use widget_bg_green.
		prefs.SaveWidgetBg(MzNoteWidgetConf.WIDGET_BG + id, 1);
		update(id);
		// the launcher redraws a widget from the last views it was sent
		shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);

		EditNoteActivity editor = EditorTest.open(note);
		EditorTest.keyboard(editor).commitText(" more", 1);
		// Closing the editor saves the edit and redraws the widget. The picture is no longer 46
		// wide, and background 1 still maps to widget_bg_green.
		EditorTest.closed(editor);
		ImageView picture = (ImageView) widget(id).findViewById(R.id.widget_img);
		assertTrue(picture.getDrawable().getIntrinsicWidth() != 46);
		assertEquals(R.drawable.widget_bg_green, shadowOf(widget(id).findViewById(R.id.widget_layout).getBackground()).getCreatedFromResId());
		assertEquals(EditNoteActivity.class.getName(), tapWidget(id).getComponent().getClassName());
		assertEquals(note.getName(), prefs.GetWidgetAnim(0));
	}

	@Test
	public void deletingANoteCancelsItsWidgetAndLeavesTheList() throws Exception {
		File note = noteWithPictures("doomed");
		int id = addWidget();
		prefs.SaveWidgetID(MzNoteWidgetConf.WIDGET_NOTE + id, note.getName());
		prefs.SaveWidgetName(note.getName(), id);
		prefs.SaveWidgetAnim(note.getName());
		update(id);

		MzNote home = AppHost.startHome();
		View grid = home.findViewById(R.id.home_noteslist_scroll);
		long now = SystemClock.uptimeMillis();
		// A touch on the grid and 1100 ms of animation come before the first cell's
		// home_note_cancel is clicked.
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		AppHost.animate(home, 1100);
		ViewGroup cells = (ViewGroup) home.findViewById(R.id.home_note_scroll_linear);
		cells.getChildAt(0).findViewById(R.id.home_note_cancel).performClick();
		// Polls up to 40 rounds of 200 ms until the note folder is gone.
		for (int i = 0; i < 40 && note.exists(); i++) {
			AppHost.animate(home, 200);
		}
		assertFalse(note.exists());
		TextView text = (TextView) widget(id).findViewById(R.id.widget_text);
		assertEquals(home.getString(R.string.widget_cancel), text.getText().toString());
		assertNotNull(widget(id).findViewById(R.id.widget_layout).getBackground());
		// The widget keeps a background but shows widget_cancel, and the deleted note's name is no
		// longer in the anim list.
		assertFalse(String.valueOf(prefs.GetWidgetAnim()).contains(note.getName()));
	}

	/**
	 * Item i of the anim list; the tests use 0 for the top note and 2 for a slot with no note.
	 */
	private static WidgetAnimItem item(Activity anim, int i) {
		return (WidgetAnimItem) ((ViewGroup) anim.findViewById(R.id.widget_anim_list)).getChildAt(i);
	}

	@Test
	public void animatedListShowsNotesAndItsMenuAddsPicksOpensAndRemoves() throws Exception {
		File first = noteWithPictures("first");
		File second = noteWithPictures("second");
		prefs.SaveWidgetAnim(first.getName());
		prefs.SaveWidgetAnim(second.getName());
		MzNoteWidgetAnim anim = Robolectric.buildActivity(MzNoteWidgetAnim.class).setup().get();
		ImageView top = (ImageView) item(anim, 0).findViewById(R.id.widget_item_note);
		assertNotNull(top.getDrawable());
		// Only two notes are saved, so slot 2 has no picture.
		assertNull(((ImageView) item(anim, 2).findViewById(R.id.widget_item_note)).getDrawable());
		anim.findViewById(R.id.widget_start_anim).performClick();
		AppHost.animate(anim, 1500);

		anim.findViewById(R.id.widget_menu).performClick();
		assertEquals(View.VISIBLE, anim.findViewById(R.id.widget_menu_expand).getVisibility());
		anim.findViewById(R.id.widget_menu_add).performClick();
		Intent add = shadowOf(anim).getNextStartedActivity();
		assertTrue(add.getBooleanExtra("Create", false));

		top.performClick();
		Intent open = shadowOf(anim).getNextStartedActivity();
		// The top item opens second, the note saved last.
		assertEquals(second, ((Note) open.getSerializableExtra("Note")).noteFolder);

		item(anim, 2).findViewById(R.id.widget_item_note).performClick();
		Intent picker = shadowOf(anim).getNextStartedActivity();
		assertEquals(MzNoteWidgetConfSec.class.getName(), picker.getComponent().getClassName());
		// third is made before the picker starts, so it is the picker's cell 0 and becomes anim
		// entry 0.
		File third = noteWithPictures("third");
		MzNoteWidgetConfSec sec = Robolectric.buildActivity(MzNoteWidgetConfSec.class, picker).setup().get();
		pick(sec, 0);
		assertTrue(sec.isFinishing());
		assertEquals(third.getName(), prefs.GetWidgetAnim(0));
		// settle(2) lets the anim screen redraw, which fills slot 2.
		AppHost.settle(2);
		assertNotNull(((ImageView) item(anim, 2).findViewById(R.id.widget_item_note)).getDrawable());

		anim.findViewById(R.id.widget_menu).performClick();
		anim.findViewById(R.id.widget_menu_cancel).performClick();
		// Cancel mode shows each item's widget_pic_cancel. Removing item 0 drops third from the
		// list and empties slot 2 again.
		assertEquals(View.VISIBLE, item(anim, 0).findViewById(R.id.widget_pic_cancel).getVisibility());
		item(anim, 0).findViewById(R.id.widget_pic_cancel).performClick();
		AppHost.settle(2);
		assertFalse(prefs.GetWidgetAnim().contains(third.getName()));
		assertNull(((ImageView) item(anim, 2).findViewById(R.id.widget_item_note)).getDrawable());
	}
}
