/*
 * Tests the usage statistics the app stores and uploads, against a StandInServer that answers the
 * statistics path with ok and records each request. When MzNoteChildDemo stops, its start and stop
 * times are written as one file in the pending folder. They are sent with the phone fields when
 * the screen starts again, leaving the folder empty. The beat is a record with id 0 whose Stop
 * ends in 1000. It goes out once on the home screen's first start, and again when a connectivity
 * change arrives after the Configure preferences are cleared.
 */
package com.android.mznote.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.mz.notepad.common.utils.FileUtil;
import com.android.mznote.AppHost;
import com.android.mznote.MzNoteChildDemo;
import com.android.mznote.NetChange;
import com.android.mznote.standin.StandInServer;

import org.json.JSONObject;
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
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	StandInServer server;
	/** Where the app keeps statistics not sent yet (MzFile's private folder). */
	final File pending = new File("/data/data/com.android.mznote/MzNote");

	@Before
	public void setUp() throws Exception {
		AppHost.insertCard();
		// Deleted first so the file counts checked below start from zero in each test.
		FileUtil.delFolder(pending);
		// the app's data folder, which the device makes when it installs the app
		pending.getParentFile().mkdirs();
		server = new StandInServer(tmp.newFolder("www"));
		server.put("stats.example", "/mznote.txt", "ok".getBytes());
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** The statistics the app has sent so far, decoded. */
	List<StandInServer.Request> sent() {
		return server.requestsTo("stats.example", "/mznote.txt");
	}

	static JSONObject json(StandInServer.Request request) throws Exception {
		// The payload is the URL query json=<url-encoded JSON>. The prefix is cut off and the rest
		// is decoded as UTF-8 before parsing.
		String query = URI.create(request.url).getRawQuery();
		return new JSONObject(URLDecoder.decode(query.substring("json=".length()), "UTF-8"));
	}

	@Test
	public void aScreensTimesAreKeptAndSentWithThePhoneFieldsOnTheNextStart() throws Exception {
		ActivityController<MzNoteChildDemo> demo = Robolectric.buildActivity(MzNoteChildDemo.class,
				new Intent().putExtra("Note", "x")).setup();
		demo.stop();
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return pending.list() != null && pending.list().length == 1;
			}
		});
		Robolectric.buildActivity(MzNoteChildDemo.class, new Intent().putExtra("Note", "y")).setup();
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the upload has arrived, and the pending file has
				// been removed after it.
				return !sent().isEmpty() && pending.list().length == 0;
			}
		});
		JSONObject stats = json(sent().get(0));
		JSONObject screen = stats.getJSONArray("Notes").getJSONObject(0);
		assertEquals("demo", screen.getString("id"));
		// Start must be exactly 14 characters; the id comes from the demo screen, and the version
		// and model come from the phone fields.
		assertEquals(14, screen.getString("Start").length());
		assertEquals("1.0", stats.getString("appversionname"));
		assertTrue(stats.has("model"));
	}

	@Test
	public void theBeatGoesOnceOnTheFirstStartOrWhenTheNetworkComesBack() throws Exception {
		AppHost.startHome();
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return beats() == 1;
			}
		});
		AppHost.startHome();
		// A fixed pause instead of a wait: a second start must send nothing, so any upload gets
		// time to happen before the count is checked to still be 1.
		Thread.sleep(300);
		assertEquals(1, beats());

		// With Configure cleared, the connectivity broadcast alone leads to a second beat.
		RuntimeEnvironment.getApplication().getSharedPreferences("Configure", 0).edit().clear().commit();
		new NetChange().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return beats() == 2;
			}
		});
		// Handling the network change also broadcast com.android.mznote.adreceiver with AD_ID 102.
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.mznote.adreceiver", back.getAction());
		assertEquals(102, back.getIntExtra("AD_ID", 0));
	}

	/**
	 * Counts requests whose first Notes record has id 0 and a Stop ending in 1000, so other
	 * statistics uploads to the same path are not counted as beats.
	 */
	int beats() throws Exception {
		int n = 0;
		for (StandInServer.Request request : sent()) {
			JSONObject screen = json(request).getJSONArray("Notes").getJSONObject(0);
			if ("0".equals(screen.getString("id")) && screen.getString("Stop").endsWith("1000")) {
				n++;
			}
		}
		return n;
	}
}
