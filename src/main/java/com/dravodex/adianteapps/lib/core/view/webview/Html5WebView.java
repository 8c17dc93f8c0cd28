package com.dravodex.adianteapps.lib.core.view.webview;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebView;

/**
 * A WebView with JavaScript and DOM storage on, whose downloads go to its listener.
 */
public class Html5WebView extends WebView {

	/**
	 * onDownloadStart is called for a download, onJavascriptError for a console message of error
	 * level.
	 */
	public interface Html5WebViewListener extends DownloadListener {
		void onJavascriptError(String message);
	}

	public Html5WebView(Context context, Html5WebViewListener listener) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setDownloadListener(listener);
	}
}
