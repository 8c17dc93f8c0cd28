/*
 * Opens remote web modules from launcher rows against the StandInServer server and drives their
 * WebView through Robolectric's shadow. Row 0 loads its page with no toolbar, row 1 gets the
 * locale added to its URL, and row 2 shows a toolbar that opens the page in a browser and goes
 * back. The tests also check the loading indicator and title, and where links and downloads leave
 * the screen. A last test checks that JavaScript errors, but not plain log messages, are tracked
 * once per account.
 */
package com.dravodex.adianteapps.lib.remote_web.activity;

import static com.dravodex.adianteapps.LauncherFlow.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravodex.adianteapps.LauncherFlow;
import com.dravodex.adianteapps.lib.core.view.ActionBarView;
import com.dravodex.adianteapps.lib.core.view.webview.WebViewToolbar;
import com.dravodex.adianteapps.real_academia_de_bellas_artes.StandaloneMainActivity;
import com.dravodex.adianteapps.stubs.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RemoteWebActivityTest {
	private HttpServer server;
	private StandaloneMainActivity launcher;

	@Before
	public void openLauncher() throws Exception {
		server = StandInServer.start();
		launcher = LauncherFlow.openLauncher();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private RemoteWebActivity open(int position) {
		// Each call taps a launcher row and builds a fresh RemoteWebActivity from the Intent that
		// the tap produced.
		return Robolectric.buildActivity(RemoteWebActivity.class, LauncherFlow.tapModule(launcher, position)).setup().get();
	}

	@Test
	public void remoteWebShowsLoadingAndThePageTitleWithoutToolbarAndPollsAddTheLocale() {
		RemoteWebActivity activity = open(0);
		WebView webView = find(activity, WebView.class);
		// Row 0's page loads with no query added, and this module shows no web toolbar.
		assertEquals("http://localhost:8642/pages/collection.html", shadowOf(webView).getLastLoadedUrl());
		assertNull(find(activity, WebViewToolbar.class));

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Calling the client directly must show the progress bar while the page loads, then hide
		// it and put the page title in the action bar.
		client.onPageStarted(webView, webView.getUrl(), null);
		assertEquals(View.VISIBLE, find(activity, ProgressBar.class).getVisibility());
		client.onPageFinished(webView, webView.getUrl());
		assertEquals(View.GONE, find(activity, ProgressBar.class).getVisibility());
		assertEquals(webView.getTitle(), ((TextView) find(activity, ActionBarView.class).getChildAt(1)).getText().toString());

		// Row 1's page must have locale=en appended as a query parameter.
		assertEquals("http://localhost:8642/pages/poll.html?locale=en", shadowOf(find(open(1), WebView.class)).getLastLoadedUrl());
	}

	@Test
	public void theVisibleBrowsersToolbarAndBackWalkThePageHistory() {
		RemoteWebActivity activity = open(2);
		WebView webView = find(activity, WebView.class);
		// Two history entries leave exactly one page to go back to.
		shadowOf(webView).pushEntryToHistory("http://localhost:8642/pages/site.html");
		shadowOf(webView).pushEntryToHistory("http://localhost:8642/pages/collection.html");
		ViewGroup toolbar = find(activity, WebViewToolbar.class);

		toolbar.getChildAt(1).performClick();
		// Child 1 must open the current page, the last entry pushed, in an outside browser with
		// ACTION_VIEW.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:8642/pages/collection.html", browser.getDataString());

		toolbar.getChildAt(0).performClick();
		// The second click finds no earlier page, so goBack must run only once.
		toolbar.getChildAt(0).performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		shadowOf(webView).pushEntryToHistory("http://localhost:8642/pages/collection.html");
		// Back must first walk the web history and only finish the activity once no earlier page
		// is left.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksLeavingTheHostAndDownloadsOpenElsewhere() {
		RemoteWebActivity activity = open(0);
		WebView webView = find(activity, WebView.class);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// Links on the module's own host must stay in the WebView.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost:8642/pages/site.html"));
		// Links to another host must open a new RemoteWebActivity whose app_module extra holds
		// only the URL, written as JSON with escaped slashes.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/news"));
		Intent internal = shadowOf(activity).getNextStartedActivity();
		assertEquals(RemoteWebActivity.class.getName(), internal.getComponent().getClassName());
		assertEquals("{\"url\":\"https:\\/\\/example.org\\/news\"}", internal.getStringExtra("app_module"));

		// Other schemes, such as mailto, must go to an outside activity with the link as its data.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@localhost"));
		assertEquals("mailto:info@localhost", shadowOf(activity).getNextStartedActivity().getDataString());

		// A download must be handed to another activity with its URL instead of being loaded in
		// the page.
		shadowOf(webView).getDownloadListener().onDownloadStart("http://localhost:8642/skins/1-red.png", "", "", "image/png", 759);
		assertEquals("http://localhost:8642/skins/1-red.png", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aJavascriptErrorIsTrackedForBothAccounts() {
		WebView webView = find(open(0), WebView.class);
		// Clearing the log leaves only this test's tracking lines under the tag.
		ShadowLog.clear();
		// A LOG-level console message must not be tracked.
		shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("hello", "page.js", 1, ConsoleMessage.MessageLevel.LOG));
		shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("boom", "page.js", 2, ConsoleMessage.MessageLevel.ERROR));

		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("AnalyticsService");
		// The ERROR message must produce one line per account, each with the app code, module id 1
		// and the message text.
		assertEquals(2, hits.size());
		assertTrue(hits.get(0).msg.contains("UA-00000000-2: AppCode:42913 > AppModuleId:1 > boom"));
		assertTrue(hits.get(1).msg.contains("UA-00000000-1: AppCode:42913 > AppModuleId:1 > boom"));
	}
}
