package com.android.mznote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.mznote.view.HomeNoteCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): plays the host's part (inserts a card), launches the app's launcher
 * activity, lets the home screen load, saves target/home.png and prints the notes it lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** What inserting a card does: mounted external storage with space free. */
	public static void insertCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** Runs the main looper and the app's worker threads until the home list settles. */
	public static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void start() throws Exception {
		insertCard();
		Activity intro = Robolectric.buildActivity(MzIntroduce.class).setup().get();
		Class<?> next = Class.forName(shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		Activity home = Robolectric.buildActivity(next.asSubclass(Activity.class)).setup().get();
		settle(40);

		View root = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("home screen: " + png.getAbsolutePath());
		printCells(root);
	}

	private static void printCells(View view) {
		if (view instanceof HomeNoteCell) {
			TextView date = (TextView) view.findViewById(R.id.home_note_date);
			TextView time = (TextView) view.findViewById(R.id.home_note_time);
			System.out.println("listed: " + date.getText() + " " + time.getText());
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printCells(group.getChildAt(i));
			}
		}
	}
}
