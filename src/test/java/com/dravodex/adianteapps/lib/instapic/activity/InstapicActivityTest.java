/*
 * Runs the Instapic screen opened from launcher row 3 against the StandInServer server.
 * openAndWait builds the activity and waits until the skins of module 4 are downloaded and the
 * counter reads 1 / 3, so each test begins on the first of three skins. The tests cover the stored
 * skin list and swiping, and the network error. They also cover taking, storing and sharing a
 * picture with its skin, keeping the skin across a recreation, and a failed store on unmounted
 * storage.
 */
package com.dravodex.adianteapps.lib.instapic.activity;

import static com.dravodex.adianteapps.LauncherFlow.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravodex.adianteapps.LauncherFlow;
import com.dravodex.adianteapps.lib.R;
import com.dravodex.adianteapps.lib.core.helper.SharedPreferencesHelper;
import com.dravodex.adianteapps.lib.core.view.ViewPagerCounterView;
import com.dravodex.adianteapps.lib.instapic.storagemanager.InstapicSkinsStorageManager;
import com.dravodex.adianteapps.lib.instapic.view.InstapicCameraBaseView;
import com.dravodex.adianteapps.lib.instapic.view.InstapicToolbar;
import com.dravodex.adianteapps.stubs.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstapicActivityTest {
	private HttpServer server;
	private Intent moduleIntent;

	@Before
	public void tapTheInstapicModule() throws Exception {
		server = StandInServer.start();
		// Each test starts from the intent that the launcher's row 3 produced.
		moduleIntent = LauncherFlow.tapModule(LauncherFlow.openLauncher(), 3);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private ActivityController<InstapicActivity> openAndWait() {
		ActivityController<InstapicActivity> controller = Robolectric.buildActivity(InstapicActivity.class, moduleIntent).setup();
		// Both checks are needed: the download flag for module 4 must clear, and the counter must
		// show the first skin.
		LauncherFlow.waitUntil(() -> !InstapicSkinsStorageManager.getInstance().isDataDownloading(4) && counter(controller.get()).equals("1 / 3"));
		return controller;
	}

	private static String counter(InstapicActivity activity) {
		// The counter text shows the current and total skins, as in 2 / 3.
		return find(activity, ViewPagerCounterView.class).getText().toString();
	}

	private static void swipeLeft(InstapicActivity activity) {
		View camera = find(activity, InstapicCameraBaseView.class);
		// A press at x 300 and a release at x 10 move -290 pixels, a leftward swipe past a quarter
		// of any view narrower than 1160 pixels, so it goes to the next skin.
		camera.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		camera.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	@Test
	public void theSkinsDownloadOnceAndASwipeChangesTheSkin() {
		InstapicActivity activity = openAndWait().get();
		// The skin list is kept in preferences under a key built from module id 4.
		List<String> skins = SharedPreferencesHelper.getStringArray("instapic_skins_4", null);
		assertEquals(3, skins.size());
		swipeLeft(activity);
		assertEquals("2 / 3", counter(activity));

		// Opening the screen a second time must leave the stored list unchanged.
		openAndWait();
		assertEquals(skins, SharedPreferencesHelper.getStringArray("instapic_skins_4", null));
	}

	@Test
	public void withNoServerAndNothingStoredTheNetworkErrorShows() {
		// Robolectric starts each test with empty preferences, so with the server down no skins
		// are available and the error toast must appear.
		server.stop(0);
		Robolectric.buildActivity(InstapicActivity.class, moduleIntent).setup();
		LauncherFlow.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.generic_network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTakenPictureIsStoredWithItsSkinAndShared() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		InstapicActivity activity = openAndWait().get();
		ViewGroup toolbar = find(activity, InstapicToolbar.class);
		// Child 0 is take picture; afterwards the toolbar must be in new picture and share mode.
		toolbar.getChildAt(0).performClick();
		assertEquals(View.GONE, toolbar.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, toolbar.getChildAt(2).getVisibility());

		toolbar.getChildAt(2).performClick();
		// The started activity wraps the ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		File stored = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The stored file must lie one folder below the public Pictures directory.
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), stored.getParentFile().getParentFile());
		byte[] jpeg = Files.readAllBytes(stored.toPath());
		Bitmap merged = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The loose colour bounds allow for JPEG compression; the corner pixel must read red and
		// the centre pixel blue in the merged picture.
		assertTrue(Color.red(merged.getPixel(2, 2)) > 180 && Color.green(merged.getPixel(2, 2)) < 90);
		assertTrue(Color.blue(merged.getPixel(merged.getWidth() / 2, merged.getHeight() / 2)) > 170);

		// New picture must return to take mode and clear the current picture.
		toolbar.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, toolbar.getChildAt(0).getVisibility());
		assertNull(find(activity, InstapicCameraBaseView.class).getCurrentPicture());
		toolbar.getChildAt(0).performClick();
		// Pressing back after taking a picture must return to take mode instead of closing the
		// screen.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, toolbar.getChildAt(0).getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theSkinSurvivesARecreation() {
		ActivityController<InstapicActivity> controller = openAndWait();
		swipeLeft(controller.get());
		// recreate rebuilds the activity, and the counter must come back at the second skin.
		controller.recreate();
		LauncherFlow.waitUntil(() -> counter(controller.get()).equals("2 / 3"));
	}

	@Test
	public void withNoPublicStorageAFailedStoreShowsAnErrorAndSharesNothing() {
		// With public storage unmounted, storing the merged picture fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		InstapicActivity activity = openAndWait().get();
		ViewGroup toolbar = find(activity, InstapicToolbar.class);
		toolbar.getChildAt(0).performClick();
		toolbar.getChildAt(2).performClick();
		// Sharing is abandoned: no activity is started and the cannot-store toast is shown.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.mod_instapic_image_cannot_store), ShadowToast.getTextOfLatestToast());
	}
}
