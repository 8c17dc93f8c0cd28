/*
 * Checks under Robolectric that a GCM receive broadcast posts a notification, through the service
 * it starts, when it carries a message extra, and posts none without one.
 */
package com.dravodex.adianteapps.real_academia_de_bellas_artes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	private static List<Notification> push(String extra, String value) {
		Application application = RuntimeEnvironment.getApplication();
		application.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(extra, value));
		// Idling the main looper delivers the broadcast, so its receiver has started a service
		// before getNextStartedService reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildIntentService(GcmIntentService.class, shadowOf(application).getNextStartedService()).create().handleIntent();
		// Returns every notification posted so far in this test, so the list grows across calls
		// rather than holding one push.
		return shadowOf(application.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void aPushedMessageBecomesOneNotificationAndAPushWithoutOneNone() {
		Notification notification = push("message", "Hello").get(0);
		assertEquals("Standalone App", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());

		// The push without a message extra adds nothing, so the list still holds only the first
		// notification.
		assertEquals(1, push("from", "sender").size());
	}
}
