/*
 * Checks the advertisement flow against a StandInServer that answers for note.example. It serves a
 * configure.jason day list, a per-day icon.png and an edit.jason that describes template-63 pages
 * and their template-631 picture viewer. Each test gets a fresh server rooted in a temporary
 * folder, stopped afterwards, and the files the app saves land under MzNoteAd on external storage.
 * The home screen's ad cell is entry 1 of the application's Notes list. The tests wait for that
 * entry with AppHost.until, then follow the taps from cell to pages to viewer, building each
 * started activity from its recorded intent.
 */
package com.android.mznote.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mznote.AppHost;
import com.android.mznote.MzNote;
import com.android.mznote.R;
import com.android.mznote.ad.view.Ad63Imageview;
import com.android.mznote.data.DataDeal;
import com.android.mznote.data.GlobalInfo;
import com.android.mznote.data.NoteCellDetail;
import com.android.mznote.standin.StandInServer;
import com.android.mznote.tool.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	StandInServer server;
	/**
	 * Formatted once per test instance in the default time zone, giving the yyyyMMdd key that
	 * names the day folders on the server and on storage.
	 */
	String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

	@Before
	public void setUp() throws Exception {
		AppHost.insertCard();
		server = new StandInServer(tmp.newFolder("www"));
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Returns the PNG bytes of a 20 by 20 square of one colour, so the icon and the page picture
	 * are different files.
	 */
	static byte[] png(int color) {
		Bitmap bm = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void homeFetchesTheDayListAndShowsTheDaysIconInTheAdCell() throws Exception {
		// The day list body is today's key and an older key joined by a slash; GetAdDayList later
		// returns this string unchanged.
		server.put("note.example", "/mznote/Advertisement/configure.jason", (today + "/20200101").getBytes());
		server.put("note.example", "/mznote/Advertisement/" + today + "/icon.png", png(Color.RED));
		MzNote home = AppHost.startHome();
		final File icon = new File(Environment.getExternalStorageDirectory(), "MzNoteAd/" + today + "/icon.png");
		final GlobalInfo info = (GlobalInfo) RuntimeEnvironment.getApplication();
		// The icon arrives in the background, so the wait ends only once the file is on storage
		// and the ad cell's image key points at it.
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				NoteCellDetail ad = info.Notes.get(1);
				return icon.exists() && icon.getPath().equals(ad.mImgKey);
			}
		});
		assertEquals(today + "/20200101", new DataDeal(home).GetAdDayList());
		NoteCellDetail ad = info.Notes.get(1);
		assertTrue(ad.mIsAd);
		// Integer.parseInt drops leading zeros, so a month of "03" and a day of "05" would be
		// expected as "3.5".
		assertEquals(Integer.parseInt(today.substring(4, 6)) + "." + Integer.parseInt(today.substring(6)), ad.mDay);
		// Exactly one request means the icon was fetched once and not again for the cell.
		assertEquals(1, server.requestsTo("note.example", "/mznote/Advertisement/" + today + "/icon.png").size());

		// an icon path from outside the ad folder is not shown
		File outside = new File(Environment.getExternalStorageDirectory(), "other.png");
		// Sends the ad receiver's action with AD_ID 4 and a path outside MzNoteAd; the cell must
		// keep the icon path it had.
		home.sendOrderedBroadcast(new Intent("com.android.mznote.adreceiver").putExtra("AD_ID", 4)
				.putExtra("AD_CONTENT", outside.getPath()), null);
		AppHost.settle(2);
		assertEquals(icon.getPath(), info.Notes.get(1).mImgKey);
	}

	/** A view of the given class in the tree below view, in drawing order. */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String texts(View view) {
		// A TextView adds its text and a trailing space and ends that branch; groups concatenate
		// their children in order, so the result follows the tree.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		String all = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return all;
	}

	@Test
	public void adPagesShowTextsAndDownloadedPicturesAndOpenThePictureViewer() throws Exception {
		// Only today is listed here, so any other day folder on storage is not in the list.
		server.put("note.example", "/mznote/Advertisement/configure.jason", today.getBytes());
		server.put("note.example", "/mznote/Advertisement/" + today + "/icon.png", png(Color.RED));
		// Page entry p1 has two title and content texts, one 20X20 picture a.png, and a nested 631
		// entry whose text the viewer shows.
		server.put("note.example", "/mznote/Advertisement/" + today + "/edit.jason", ("{\"63\":[{\"path\":\"p1\","
				+ "\"text\":[\"title:Hello content:World\",\"title:Bye content:\"],\"pic\":[\"a.png\"],\"size\":[\"20X20\"],"
				+ "\"631\":{\"text\":[\"title:Piccontent:About it\"]}}]}").getBytes());
		server.put("note.example", "/mznote/Advertisement/" + today + "/p1/a.png", png(Color.BLUE));
		// An older day folder is made before start so the run can be seen to remove days that are
		// not in the list.
		File old = new File(Environment.getExternalStorageDirectory(), "MzNoteAd/20190101");
		old.mkdirs();
		final MzNote home = AppHost.startHome();
		final GlobalInfo info = (GlobalInfo) RuntimeEnvironment.getApplication();
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return info.Notes.get(1).mImgKey != null && info.Notes.get(1).mImgKey.endsWith("icon.png");
			}
		});
		ViewGroup cells = (ViewGroup) home.findViewById(R.id.home_note_scroll_linear);
		// Index 1 is the ad cell; tapping its picture starts the template-63 pages for a result.
		cells.getChildAt(1).findViewById(R.id.home_note_img).performClick();
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		final MzNoteAdTempl63 pages = Robolectric.buildActivity(MzNoteAdTempl63.class, started).setup().get();
		final ViewPager pager = (ViewPager) pages.findViewById(R.id.ad_63_viewpage);
		// Each poll runs 50 ms of animation, and the picture counts as loaded once its drawable no
		// longer comes from the ad_pic_loading resource.
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				AppHost.animate(pages, 50);
				Ad63Imageview picture = find(pager, Ad63Imageview.class);
				if (picture == null) {
					return false;
				}
				Drawable shown = ((ImageView) picture.getChildAt(0)).getDrawable();
				return shadowOf(shown).getCreatedFromResId() != R.drawable.ad_pic_loading;
			}
		});
		assertTrue(texts(pager).contains("Hello"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MzNoteAd/" + today + "/p1/a.png").exists());
		assertFalse(old.exists());

		// Tapping the page picture's image view starts the picture viewer for a result.
		find(pager, Ad63Imageview.class).getChildAt(0).performClick();
		Intent viewer = shadowOf(pages).getNextStartedActivityForResult().intent;
		MzNoteAdTempl631 pictures = Robolectric.buildActivity(MzNoteAdTempl631.class, viewer).setup().get();
		AppHost.animate(pictures, 300);
		assertTrue(texts(pictures.findViewById(R.id.ad_631_viewpage)).contains("About it"));
		pictures.onBackPressed();
		assertTrue(pictures.isFinishing());

		// a page with no pictures hears the network come back and closes
		MzNoteAdTempl631.mPage63.mListPic.clear();
		ActivityController<MzNoteAdTempl631> empty = Robolectric.buildActivity(MzNoteAdTempl631.class, viewer).setup();
		// AD_ID 102 goes out with the ad broadcast permission, and the viewer gets two settle
		// rounds to react before destroy runs.
		empty.get().sendOrderedBroadcast(new Intent("com.android.mznote.adreceiver").putExtra("AD_ID", 102),
				Constants.Advertisement.BROADCAST_PERMISSION);
		AppHost.settle(2);
		empty.destroy();
	}

	@Test
	public void adPageOffersToLoadAgainWithoutNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the page's connectivity check fail on start.
		shadowOf(cm).setActiveNetworkInfo(null);
		MzNoteAdTempl63 pages = Robolectric.buildActivity(MzNoteAdTempl63.class,
				new Intent().putExtra("configure", today)).setup().get();
		AppHost.animate(pages, 300);
		// Instead of content the page shows the load-again control.
		assertEquals(View.VISIBLE, pages.findViewById(R.id.ad_load_again).getVisibility());
	}
}
