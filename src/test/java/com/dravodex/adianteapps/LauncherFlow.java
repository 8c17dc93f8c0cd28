/*
 * Drives the launcher the way a user does and supplies the waiting and view-search helpers the
 * tests share. openLauncher starts StandaloneMainActivity from the package's launch intent and
 * waits for its list to fill. tapModule clicks a row and returns the Intent that the click
 * started. waitUntil idles the main looper in a loop so that work posted from background threads
 * runs, and find walks the view tree for the first view of a class.
 */
package com.dravodex.adianteapps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravodex.adianteapps.real_academia_de_bellas_artes.StandaloneMainActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the app as a tap on its icon does, and a module as a tap on the launcher's row does. */
public class LauncherFlow {

	public static StandaloneMainActivity openLauncher() {
		Application application = RuntimeEnvironment.getApplication();
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		StandaloneMainActivity launcher = Robolectric.buildActivity(StandaloneMainActivity.class, launch).setup().get();
		// The module list arrives in the background, so the launcher is returned only once it has
		// rows.
		waitUntil(() -> launcher.getListAdapter().getCount() > 0);
		return launcher;
	}

	public static Intent tapModule(StandaloneMainActivity launcher, int position) {
		ListView list = launcher.getListView();
		// getChildAt counts visible rows, so the position must be on screen; the row's id is
		// passed as the position too.
		list.performItemClick(list.getChildAt(position), position, position);
		// Null when the click started no activity.
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	public static void waitUntil(Callable<Boolean> condition) {
		try {
			// Checks every 20 ms for up to 10 seconds.
			for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
			}
			// One last check after the deadline; its AssertionError is an Error, not an Exception,
			// so it passes the catch unwrapped.
			assertTrue("timed out", condition.call());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends View> T find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first: a view that already matches is not searched into, the first match in child
		// order wins, and the result is null when nothing matches.
		for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(view) ? type.cast(view) : null;
	}
}
