/*
 * Shows a remote web page inside an app-module activity, using one of three browser modes picked
 * from the module type in onPreCreateActivity before the UI is built. buildUi adds a RemoteWebView
 * and then either an action-bar back button (transparent and polls modes) or a WebViewToolbar
 * (visible mode). The web view reports page starts, loads, errors, downloads, JavaScript errors
 * and URLs to open through listener callbacks, which drive the action-bar spinner and title,
 * analytics and external launches. A back press first leaves fullscreen, then steps back in web
 * history, and only then closes the activity.
 */
package com.dravodex.adianteapps.lib.remote_web.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravodex.adianteapps.lib.R;
import com.dravodex.adianteapps.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.adianteapps.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.adianteapps.lib.core.helper.Configuration;
import com.dravodex.adianteapps.lib.core.helper.GoogleAnalyticsHelper;
import com.dravodex.adianteapps.lib.core.view.webview.Html5WebView;
import com.dravodex.adianteapps.lib.core.view.webview.RemoteWebView;
import com.dravodex.adianteapps.lib.core.view.webview.WebViewToolbar;
import com.dravodex.adianteapps.lib.remote_web.model.AppModuleRemoteWeb;

public class RemoteWebActivity extends
                                AppModuleStartBaseActivity implements Html5WebView.Html5WebViewListener,
                                RemoteWebView.RemoteWebViewListener,
                                WebViewToolbar.WebViewToolbarListener {
    /**
     * The mode decides between a toolbar and an action-bar back button, and whether page titles
     * reach the action bar.
     */
    private BrowserType browserType = BrowserType.VisibleBrowser;
    private WebViewToolbar webViewToolbar;
    private RemoteWebView remoteWebView;

    private AppModuleRemoteWeb appModuleRemoteWeb;
    /**
     * Loaded only on a fresh start; in polls mode it carries a locale query.
     */
    private String urlToLoad;

    @Override
    protected void onPreCreateActivity(Bundle savedInstanceState) {
        super.onPreCreateActivity(savedInstanceState);

        appModuleRemoteWeb = new AppModuleRemoteWeb(appModule);
        this.browserType = BrowserType.VisibleBrowser;
        this.urlToLoad = appModuleRemoteWeb.getUrl();

        // With base URL U and language L, REMOTE_WEB keeps U and hides the toolbar, while POLLS
        // loads U?locale=L.
        if ("REMOTE_WEB".equals(appModuleRemoteWeb.getModuleType())) {
            this.browserType = BrowserType.TransparentBrowser;
        } else if ("POLLS".equals(appModuleRemoteWeb.getModuleType())) {
            this.browserType = BrowserType.PollsBrowser;
            this.urlToLoad = appModuleRemoteWeb.getUrl() + "?locale=" + Configuration.getLanguage();
        } else {
            // Any other module type keeps the visible browser and starts with ads hidden.
            this.initiallyShowAds = false;
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // buildUi reads browserType, so it has to run after onPreCreateActivity has set it.
        this.buildUi();
    }

    @Override
    protected void onPostCreateActivity(Bundle savedInstanceState) {
        super.onPostCreateActivity(savedInstanceState);

        // On recreation the page comes back through onRestoreInstanceState, and loading it again
        // would replace the restored history.
        if (savedInstanceState == null) {
            this.remoteWebView.loadUrl(this.urlToLoad);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The web view's history is written into the same bundle that onRestoreInstanceState later
        // reads.
        if (this.remoteWebView != null && this.remoteWebView.webView != null) {
            this.remoteWebView.webView.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.remoteWebView != null && this.remoteWebView.webView != null && savedInstanceState != null) {
            this.remoteWebView.webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.webViewToolbar != null) {
            // Only visible mode creates a toolbar, so this field is null in the other modes.
            this.webViewToolbar.setOrientationBasedHeight();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.remoteWebView != null) {
            this.remoteWebView.customPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.remoteWebView != null) {
            this.remoteWebView.customResume();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.remoteWebView != null) {
            // Fullscreen takes priority over web history, and finishing the activity comes last; a
            // true result from exitFullScreen uses up the press.
            if (this.remoteWebView.exitFullScreen()) {
                return;
            } else if (this.remoteWebView.webView != null && this.remoteWebView.webView.canGoBack()) {
                this.remoteWebView.webView.goBack();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (this.remoteWebView != null) {
            // Every result is passed on whatever its request code, after the base class has seen
            // it.
            this.remoteWebView.processOnActivityResult(requestCode, resultCode, intent);
        }
    }

    private void buildUi() {
        // The inflated layout fills the base class's main container and holds separate containers
        // for the web view and the toolbar.
        LinearLayout toolbarActivityContainer = (LinearLayout)View.inflate(this, R.layout.toolbar_activity, null);
        toolbarActivityContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.appModuleBaseActivityMainContainer.addView(toolbarActivityContainer);

        RelativeLayout toolbarActivityMainContainer = toolbarActivityContainer.findViewById(R.id.toolbar_activity_main_container);
        RelativeLayout toolbarActivityToolbarContainer = toolbarActivityContainer.findViewById(R.id.toolbar_activity_toolbar_container);

        // The activity is the listener for page and HTML5 events and also supplies its full-screen
        // container.
        this.remoteWebView = new RemoteWebView(this, this, this.actionBarCoreActivityFullScreenContainer, this);
        toolbarActivityMainContainer.addView(this.remoteWebView);

        if (this.browserType == BrowserType.TransparentBrowser || this.browserType == BrowserType.PollsBrowser) {
            // These modes have no toolbar, so the action-bar button runs onBackPressed and follows
            // the same fullscreen, history, finish order.
            this.actionBar.showBackButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoteWebActivity.this.onBackPressed();
                }
            });

            toolbarActivityToolbarContainer.setVisibility(View.GONE);
        } else {
            // The toolbar's back and open-in-browser buttons call back into the listener methods
            // below.
            this.webViewToolbar = new WebViewToolbar(this, this);
            toolbarActivityToolbarContainer.addView(this.webViewToolbar);

            toolbarActivityToolbarContainer.setVisibility(View.VISIBLE);
        }
    }

    /* Implementation of web view listeners */
    @Override
    public void onPageUpdateStarted() {
        // The spinner starts on every page update and stops on either load or error.
        this.actionBar.showSpinningWheel(null);
    }

    @Override
    public void onPageLoaded(String pageTitle) {
        this.actionBar.hideSpinningWheel();

        // Only transparent mode shows the page title, because it has no other visible chrome.
        if (this.browserType == BrowserType.TransparentBrowser) {
            this.actionBar.showTitle(pageTitle);
        }
    }

    @Override
    public void onPageError() {
        this.actionBar.hideSpinningWheel();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The download is not handled in the web view; only the URL goes to an external app, and
        // the other arguments are ignored.
        ActivityLauncherHelper.launchUrlOnExternalApp(this, url);
    }

    @Override
    public void onJavascriptError(String message) {
        // For appCode 7, module 3 and message "x", this gives "AppCode:7 > AppModuleId:3 > x",
        // which is sent to both analytics accounts.
        String fullMessage = String.format("AppCode:%d > AppModuleId:%d > %s", this.appCode, this.appModuleId, message);

        GoogleAnalyticsHelper.trackException(GoogleAnalyticsHelper.getDraftsGoogleAnalyticsAccountId(), fullMessage, new Exception(), false);
        GoogleAnalyticsHelper.trackException(GoogleAnalyticsHelper.getGoogleAnalyticsAccountId(), fullMessage, new Exception(), false);
    }

    @Override
    public void mustOpenUrl(String url) {
        // The helper decides whether the URL opens inside the app or outside it.
        ActivityLauncherHelper.launchExternalOrInternalUrl(this, this.appCode, this.appModuleId, url);
    }

    /* Implementation of WebViewToolbarListener */
    @Override
    public void onBrowserBackButtonClicked() {
        // Unlike onBackPressed, this does nothing when there is no history, so the activity stays
        // open.
        if (this.remoteWebView != null && this.remoteWebView.webView != null && this.remoteWebView.webView.canGoBack()) {
            this.remoteWebView.webView.goBack();
        }
    }

    @Override
    public void onOpenInBrowserButtonClicked() {
        if (this.remoteWebView != null && this.remoteWebView.webView != null) {
            // Opens the web view's current URL, which can differ from urlToLoad after navigation.
            ActivityLauncherHelper.launchUrlOnExternalApp(this, this.remoteWebView.webView.getUrl());
        }
    }

    /* Enums */
    private enum BrowserType {
        VisibleBrowser,
        TransparentBrowser,
        PollsBrowser
    }
}
