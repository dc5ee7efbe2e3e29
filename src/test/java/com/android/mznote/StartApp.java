package com.android.mznote;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.android.mznote.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): plays the host's part (inserts a card, starts the stand-in server on
 * the folder -Dstandin.root names, target/standin by default, and runs the services the app starts),
 * launches the app's launcher activity, lets the home screen load, saves target/home.png and prints
 * the notes it lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.insertCard();
		File www = new File(System.getProperty("standin.root", "target/standin"));
		www.mkdirs();
		StandInServer server = new StandInServer(www);
		Activity home = AppHost.startHome();
		for (int i = 0; i < 20; i++) {
			AppHost.runServices();
			AppHost.animate(home, 100);
			Thread.sleep(50);
		}

		View root = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("home screen: " + png.getAbsolutePath());
		printCells(root);
		server.stop();
	}

	private static void printCells(View view) {
		if (view instanceof com.android.mznote.view.HomeNoteCell) {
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
