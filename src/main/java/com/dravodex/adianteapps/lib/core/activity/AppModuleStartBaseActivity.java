/*
 * Builds each module screen's views in code and fills the module fields from the launching Intent.
 * onCreate first hands the context to Configuration, then runs onPreCreateActivity so that
 * appModule is set before the action bar reads its title. It then stacks the action bar, the main
 * container and the optional banner in a vertical LinearLayout. Over that it lays a hidden
 * FrameLayout for full-screen content.
 */
package com.dravodex.adianteapps.lib.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravodex.adianteapps.lib.core.helper.Configuration;
import com.dravodex.adianteapps.lib.core.model.AppModule;
import com.dravodex.adianteapps.lib.core.view.ActionBarView;
import com.dravodex.adianteapps.stubs.AdBannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every module screen: the action bar on top, the module's area, the ad banner under it,
 * and a full-screen container over all. Subclasses hook into onCreate through
 * onPreCreateActivity, onCreateActivity and onPostCreateActivity, in that order.
 */
public abstract class AppModuleStartBaseActivity extends Activity {
    /**
     * Intent extra keys; ActivityLauncherHelper.launchAppModule writes all three and
     * onPreCreateActivity reads them back.
     */
    public static final String EXTRA_APP_CODE = "app_code";
    public static final String EXTRA_APP_MODULE_ID = "app_module_id";
    public static final String EXTRA_APP_MODULE = "app_module";

    protected AppModule appModule;
    protected int appModuleId;
    protected int appCode;
    /**
     * A subclass can set this to false in a field initializer or in onPreCreateActivity; it is
     * read only once, while the layout is built.
     */
    protected boolean initiallyShowAds = true;
    protected ViewGroup appModuleBaseActivityMainContainer;
    /**
     * Stays GONE until something is added and shown in it; as the last child of the root frame it
     * covers the whole screen.
     */
    protected ViewGroup actionBarCoreActivityFullScreenContainer;
    protected ActionBarView actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the hooks and the ActionBarView, which sizes itself through
        // Configuration.
        Configuration.init(this);

        onPreCreateActivity(savedInstanceState);

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        actionBar = new ActionBarView(this);
        actionBar.showTitle(appModule.getTitle());
        screen.addView(actionBar);
        appModuleBaseActivityMainContainer = new RelativeLayout(this);
        // Height 0 with weight 1 gives the module area all the height the action bar and banner
        // leave.
        screen.addView(appModuleBaseActivityMainContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (initiallyShowAds) {
            screen.addView(new AdBannerView(this));
        }

        actionBarCoreActivityFullScreenContainer = new FrameLayout(this);
        actionBarCoreActivityFullScreenContainer.setVisibility(View.GONE);
        FrameLayout root = new FrameLayout(this);
        root.addView(screen);
        // Added after the screen so it is drawn above it.
        root.addView(actionBarCoreActivityFullScreenContainer);
        setContentView(root);

        // Runs after setContentView, so subclasses can add their views to either container.
        onCreateActivity(savedInstanceState);
        onPostCreateActivity(savedInstanceState);
    }

    /**
     * Reads the module, its id and the app code from the Intent.
     */
    protected void onPreCreateActivity(Bundle savedInstanceState) {
        // A missing extra reads as 0.
        appCode = getIntent().getIntExtra(EXTRA_APP_CODE, 0);
        appModuleId = getIntent().getIntExtra(EXTRA_APP_MODULE_ID, 0);
        try {
            // The module arrives as JSON text, the form AppModule.toString produces.
            appModule = new AppModule(new JSONObject(getIntent().getStringExtra(EXTRA_APP_MODULE)));
        } catch (JSONException e) {
            // A malformed module text stops the activity's creation with an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }

    protected void onCreateActivity(Bundle savedInstanceState) {
    }

    protected void onPostCreateActivity(Bundle savedInstanceState) {
    }
}
