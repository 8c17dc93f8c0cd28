/*
 * Checks the launcher end to end against the server from StandInServer. The launcher must list the
 * four modules, and tapping rows must open either the Instapic screen, with the module's code and
 * id, or a remote web screen whose ad banner depends on the module. With no server running, the
 * launcher must show the generic network error as a toast.
 */
package com.dravodex.adianteapps.lib.core.activity;

import static com.dravodex.adianteapps.LauncherFlow.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.dravodex.adianteapps.LauncherFlow;
import com.dravodex.adianteapps.lib.R;
import com.dravodex.adianteapps.lib.core.view.ActionBarView;
import com.dravodex.adianteapps.lib.instapic.activity.InstapicActivity;
import com.dravodex.adianteapps.lib.remote_web.activity.RemoteWebActivity;
import com.dravodex.adianteapps.real_academia_de_bellas_artes.StandaloneMainActivity;
import com.dravodex.adianteapps.stubs.AdBannerView;
import com.dravodex.adianteapps.stubs.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StandaloneLaunchAppActivityTest {

	@Test
	public void listsTheServedModulesAndATapOpensEachOnItsScreenWithItsTitleAndAds() throws Exception {
		HttpServer server = StandInServer.start();
		try {
			StandaloneMainActivity launcher = LauncherFlow.openLauncher();
			assertEquals(4, launcher.getListAdapter().getCount());
			// Row 3 is the photo frames module, used below.
			assertEquals("Photo frames", launcher.getListAdapter().getItem(3));

			Intent instapic = LauncherFlow.tapModule(launcher, 3);
			assertEquals(InstapicActivity.class.getName(), instapic.getComponent().getClassName());
			// The started intent carries the app code and module id 4 under the shared extra keys.
			assertEquals(42913, instapic.getIntExtra(AppModuleStartBaseActivity.EXTRA_APP_CODE, 0));
			assertEquals(4, instapic.getIntExtra(AppModuleStartBaseActivity.EXTRA_APP_MODULE_ID, 0));

			RemoteWebActivity withAds = Robolectric.buildActivity(RemoteWebActivity.class, LauncherFlow.tapModule(launcher, 0)).setup().get();
			// Child 1 of the action bar holds the title text.
			assertEquals("The collection", ((TextView) find(withAds, ActionBarView.class).getChildAt(1)).getText().toString());
			assertNotNull(find(withAds, AdBannerView.class));
			RemoteWebActivity withoutAds = Robolectric.buildActivity(RemoteWebActivity.class, LauncherFlow.tapModule(launcher, 2)).setup().get();
			// Row 0 shows an ad banner and row 2 shows none, so ads are chosen per module.
			assertNull(find(withoutAds, AdBannerView.class));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withNoServerShowsTheNetworkError() {
		// No server is started in this test, so the module request fails.
		Robolectric.buildActivity(StandaloneMainActivity.class).setup();
		LauncherFlow.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.generic_network_error), ShadowToast.getTextOfLatestToast());
	}
}
