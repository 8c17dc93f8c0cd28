/*
 * Wraps an Html5WebView and turns its client callbacks into RemoteWebViewListener calls. Page
 * starts, finishes and main-frame errors go straight to the listener. A link stays in the view
 * only when it is http(s) to the host of the page now shown. Full-screen video moves into the
 * container the activity provides and back out through exitFullScreen. File picking runs through
 * the activity's result, so the activity must pass onActivityResult to processOnActivityResult.
 */
package com.dravodex.adianteapps.lib.core.view.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dravodex.adianteapps.lib.core.helper.ActivityLauncherHelper;

/**
 * Holds the Html5WebView of a module: tells its listener of page loads, keeps links to the loaded
 * page's host in place, shows full-screen video in the given container and opens a page's file
 * picker.
 */
public class RemoteWebView extends FrameLayout {
	/**
	 * Request code for the file picker; processOnActivityResult only answers results that carry
	 * it.
	 */
	private static final int FILE_CHOOSER_REQUEST_CODE = 0x5EB;

	public interface RemoteWebViewListener {
		void onPageUpdateStarted();

		void onPageLoaded(String pageTitle);

		void onPageError();

		/**
		 * A link that leaves the loaded page's host or is not http(s); it is not loaded in place.
		 */
		void mustOpenUrl(String url);
	}

	public final Html5WebView webView;
	/**
	 * Provided by the activity; made visible only while a full-screen view is in it.
	 */
	private final ViewGroup fullScreenContainer;
	/**
	 * Non-null exactly while a full-screen view is shown; fullScreenCallback belongs to it.
	 */
	private View fullScreenView;
	private WebChromeClient.CustomViewCallback fullScreenCallback;
	/**
	 * Pending file picker answer, held from onShowFileChooser until processOnActivityResult.
	 */
	private ValueCallback<Uri[]> filePathCallback;

	public RemoteWebView(final Activity activity, final Html5WebView.Html5WebViewListener html5WebViewListener,
			ViewGroup fullScreenContainer, final RemoteWebViewListener remoteWebViewListener) {
		super(activity);
		this.fullScreenContainer = fullScreenContainer;
		webView = new Html5WebView(activity, html5WebViewListener);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				remoteWebViewListener.onPageUpdateStarted();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The title may be empty when the page sets none.
				remoteWebViewListener.onPageLoaded(view.getTitle());
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Failures of images, scripts and other subresources are not reported.
				if (request.isForMainFrame()) {
					remoteWebViewListener.onPageError();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri link = Uri.parse(url);
				if (ActivityLauncherHelper.isWebUrl(link) && view.getUrl() != null
						&& link.getHost() != null && link.getHost().equalsIgnoreCase(Uri.parse(view.getUrl()).getHost())) {
					return false;
				}
				remoteWebViewListener.mustOpenUrl(url);
				// true tells the WebView not to load the url itself.
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
					// Errors also go on to the default handling below.
					html5WebViewListener.onJavascriptError(consoleMessage.message());
				}
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Any earlier full-screen view is removed and its callback told first, so only one
				// is held at a time.
				exitFullScreen();
				fullScreenView = view;
				fullScreenCallback = callback;
				RemoteWebView.this.fullScreenContainer.addView(view);
				RemoteWebView.this.fullScreenContainer.setVisibility(VISIBLE);
			}

			@Override
			public void onHideCustomView() {
				exitFullScreen();
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				filePathCallback = callback;
				// params.createIntent builds the picker intent from the page's accepted types and
				// options.
				activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
				// true claims the request, so the WebView waits for filePathCallback.
				return true;
			}
		});
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void customPause() {
		// Forwards the activity's pause to the WebView; customResume undoes it.
		webView.onPause();
	}

	public void customResume() {
		webView.onResume();
	}

	/**
	 * @return true when a full-screen view was showing and is now gone.
	 */
	public boolean exitFullScreen() {
		if (fullScreenView == null) {
			return false;
		}
		fullScreenContainer.removeView(fullScreenView);
		fullScreenContainer.setVisibility(GONE);
		fullScreenView = null;
		// Tells the WebView the custom view is gone so it leaves full-screen mode.
		fullScreenCallback.onCustomViewHidden();
		return true;
	}

	public void processOnActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
			// parseResult gives null when the picker was canceled, which the page receives as no
			// files.
			filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			// Cleared so a later result with the same code is not delivered twice.
			filePathCallback = null;
		}
	}
}
