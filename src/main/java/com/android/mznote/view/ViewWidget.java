/*
 * Wraps Toast and NotificationManager for the app. toast and toast_long differ only in the
 * duration they pass to show, which posts the toast to the main looper. showNotification builds a
 * notification with the app's small icon and shows it under the caller's id, and
 * cancelNotification removes the one under that id. Both notification helpers do nothing on a null
 * context.
 */
package com.android.mznote.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.mznote.R;

/**
 * 提示框与通知栏
 */
public class ViewWidget {

	public static void toast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void toast_long(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	//可在任意线程调用, context为空时不提示
	private static void show(final Context context, final String text, final int duration) {
		if (context == null) {
			return;
		}
		// The toast is created and shown on the main thread even when the caller runs on a worker
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	public static void showNotification(Context context, String ticker, String title, String text, int id) {
		if (context == null) {
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// setAutoCancel(true) dismisses the notification when the user taps it, and a later call
		// with the same id replaces it.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.notification_icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.build();
		manager.notify(id, notification);
	}

	public static void cancelNotification(Context context, int id) {
		if (context == null) {
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}
}
