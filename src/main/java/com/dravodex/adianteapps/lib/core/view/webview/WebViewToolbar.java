/*
 * A horizontal bar of two buttons whose clicks reach a WebViewToolbarListener, with a height that
 * depends on screen orientation. The height is set at construction, and calling
 * setOrientationBasedHeight again after a rotation updates it.
 */
package com.dravodex.adianteapps.lib.core.view.webview;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravodex.adianteapps.lib.R;

import static com.dravodex.adianteapps.lib.core.helper.Configuration.fromDipToPixels;

/**
 * The visible browser's toolbar: back in the page history and open the page in a browser app.
 */
public class WebViewToolbar extends LinearLayout implements View.OnClickListener {
	private final WebViewToolbarListener listener;
	private final Button backButton;

	public interface WebViewToolbarListener {
		void onBrowserBackButtonClicked();

		void onOpenInBrowserButtonClicked();
	}

	public WebViewToolbar(Context context, WebViewToolbarListener listener) {
		super(context);
		this.listener = listener;
		backButton = new Button(context);
		backButton.setText(R.string.webview_toolbar_back);
		backButton.setOnClickListener(this);
		addView(backButton);
		Button openInBrowserButton = new Button(context);
		openInBrowserButton.setText(R.string.webview_toolbar_open_in_browser);
		openInBrowserButton.setOnClickListener(this);
		addView(openInBrowserButton);
		// Height 0 only gives the params an object to adjust; setOrientationBasedHeight sets the
		// real height next.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setOrientationBasedHeight();
	}

	/**
	 * Lower in landscape, where height is short.
	 */
	public void setOrientationBasedHeight() {
		// Configuration here is Android's resource configuration; the library helper is reached
		// only through the static import of fromDipToPixels.
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		ViewGroup.LayoutParams params = getLayoutParams();
		// 40 dips in landscape, 52 in portrait or any other orientation, converted with the screen
		// density.
		params.height = fromDipToPixels(landscape ? 40 : 52);
		// Setting the params again makes the new height take effect.
		setLayoutParams(params);
	}

	@Override
	public void onClick(View view) {
		// Any other clicked view counts as the open-in-browser button.
		if (view == backButton) {
			listener.onBrowserBackButtonClicked();
		} else {
			listener.onOpenInBrowserButtonClicked();
		}
	}
}
