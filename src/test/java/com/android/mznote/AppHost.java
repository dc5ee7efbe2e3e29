package com.android.mznote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.android.mz.notepad.common.utils.SDUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.UUID;

/**
 * The host's part in runs and tests: the card, the main looper, and notes as the app stores them.
 */
public class AppHost {

	/** What inserting a card does: mounted external storage with space free. */
	public static void insertCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** Runs the main looper while the app's worker threads go on. */
	public static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/** Lets the given time pass on the main looper, drawing the screen every 50 ms as the device does. */
	public static void animate(Activity activity, int millis) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
		for (int t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.draw(canvas);
		}
	}

	/** Starts the app as the launcher does and returns the home screen it forwards to. */
	public static MzNote startHome() throws Exception {
		Activity intro = Robolectric.buildActivity(MzIntroduce.class).setup().get();
		Intent next = shadowOf(intro).getNextStartedActivity();
		shadowOf(intro).clearNextStartedActivities();
		MzNote home = Robolectric.buildActivity(MzNote.class, next).setup().get();
		settle(40);
		return home;
	}

	/** A note folder on the card holding CORE.note with the given JSON and time. */
	public static File makeNote(String coreJson, long lastModified) throws Exception {
		File folder = new File(SDUtil.getNotePath(), UUID.randomUUID() + "_1");
		folder.mkdirs();
		write(new File(folder, "CORE.note"), coreJson);
		write(new File(folder, "LAST_MODIFIED"), String.valueOf(lastModified));
		return folder;
	}

	public static String textNote(String text) {
		return "{\"nchars\":[{\"s\":{\"c\":0,\"v\":\"" + text + "\"}}],\"version\":1.0,\"noteVersion\":2}";
	}

	public static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes());
		out.close();
	}

	/** The device's media store, as far as the app uses it: rows of id, path, size and name. */
	public static class Media extends ContentProvider {
		private static final List<File> rows = new ArrayList<File>();

		public static void install() {
			rows.clear();
			Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		}

		public static Uri add(File file) {
			synchronized (rows) {
				rows.add(file);
				return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
			}
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			File file = rows.get((int) ContentUris.parseId(uri) - 1);
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("_id", ContentUris.parseId(uri));
			row.put(MediaStore.Images.Media.DATA, file.getPath());
			row.put("_size", file.length());
			row.put("_display_name", file.getName());
			// with no projection, the columns come in the store's own order
			String[] columns = projection != null ? projection : new String[] { "_id", "_display_name", "_size", MediaStore.Images.Media.DATA };
			MatrixCursor cursor = new MatrixCursor(columns);
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return add(new File(values.getAsString(MediaStore.Images.Media.DATA)));
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static Application servicesOf;

	/**
	 * What the device does with the services the app started: creates each once, hands it every
	 * start intent in order, and drops it once it stopped itself.
	 */
	@SuppressWarnings("unchecked")
	public static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (servicesOf != app) {
			services.clear();
			servicesOf = app;
		}
		for (Intent start = shadowOf(app).getNextStartedService(); start != null; start = shadowOf(app).getNextStartedService()) {
			String name = start.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), start).create();
				services.put(name, service);
			}
			service.withIntent(start).startCommand(0, 1);
		}
	}

	/** Runs started services and the main looper until the condition holds (at most 10 s). */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		org.junit.Assert.assertTrue(condition.call());
	}
}
