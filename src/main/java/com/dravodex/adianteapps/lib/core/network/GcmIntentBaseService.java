/*
 * Runs once per delivered push on the IntentService worker thread. The subclass supplies the icons
 * and title. The service creates the "push" channel the notification is posted in. It then builds
 * a notification whose tap opens the package's launch intent and dismisses the notification.
 */
package com.dravodex.adianteapps.lib.core.network;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dravodex.adianteapps.lib.core.helper.Configuration;

/**
 * Turns a push, as the push service hands it over, into a notification that opens the app's
 * launcher activity. The "message" extra is its text; a push with no message posts nothing.
 */
public abstract class GcmIntentBaseService extends IntentService {

	public GcmIntentBaseService() {
		super("GcmIntentBaseService");
	}

	public abstract int getNotificationsSmallIconResource();

	public abstract Bitmap getNotificationsLargeIconBitmap();

	public abstract String getNotificationsTitle();

	@Override
	protected void onHandleIntent(Intent intent) {
		// The service can start with no activity having run, so the static context is set here.
		Configuration.init(this);
		String message = intent.getStringExtra("message");
		if (message == null) {
			return;
		}
		String title = getNotificationsTitle();
		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		// Repeated on each push; Android keeps a single channel per id.
		notificationManager.createNotificationChannel(new NotificationChannel("push", title, NotificationManager.IMPORTANCE_DEFAULT));
		// FLAG_IMMUTABLE keeps the launch intent from being changed by whoever fires it.
		PendingIntent openApp = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()),
				PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this, "push")
				.setSmallIcon(getNotificationsSmallIconResource())
				.setLargeIcon(getNotificationsLargeIconBitmap())
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(openApp)
				.setAutoCancel(true)
				.build();
		// A time-based id gives each push its own notification instead of replacing the previous
		// one; the cast keeps only the low 32 bits of the milliseconds.
		notificationManager.notify((int) System.currentTimeMillis(), notification);
	}
}
