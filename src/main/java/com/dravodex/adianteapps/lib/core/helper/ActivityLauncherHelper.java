/*
 * Starts the screens the library opens: module screens, external apps for a url, and a share
 * chooser for an image. Module screens get the app code, module id and module JSON as Intent
 * extras, which AppModuleStartBaseActivity reads back. launchExternalOrInternalUrl picks between a
 * module screen and an external app by the url's scheme.
 */
package com.dravodex.adianteapps.lib.core.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dravodex.adianteapps.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.adianteapps.lib.core.model.AppModule;
import com.dravodex.adianteapps.lib.instapic.activity.InstapicActivity;
import com.dravodex.adianteapps.lib.remote_web.activity.RemoteWebActivity;

import java.util.Collections;

import org.json.JSONObject;

public class ActivityLauncherHelper {

	/**
	 * Opens an app module on its screen: INSTAPIC modules in InstapicActivity, every other type in
	 * RemoteWebActivity.
	 */
	public static void launchAppModule(Activity activity, int appCode, int appModuleId, AppModule appModule) {
		// A module with no type, where getType gives null, also goes to RemoteWebActivity.
		Class<?> moduleActivity = "INSTAPIC".equals(appModule.getType()) ? InstapicActivity.class : RemoteWebActivity.class;
		// The module travels as its JSON text and is parsed again by the started activity.
		activity.startActivity(new Intent(activity, moduleActivity)
				.putExtra(AppModuleStartBaseActivity.EXTRA_APP_CODE, appCode)
				.putExtra(AppModuleStartBaseActivity.EXTRA_APP_MODULE_ID, appModuleId)
				.putExtra(AppModuleStartBaseActivity.EXTRA_APP_MODULE, appModule.toString()));
	}

	public static void launchUrlOnExternalApp(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void shareImage(Activity activity, String location) {
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse(location));
		// A null title leaves the chooser's default heading.
		activity.startActivity(Intent.createChooser(share, null));
	}

	/**
	 * An http or https url opens in the app's own visible browser, any other scheme in an external
	 * app.
	 */
	public static void launchExternalOrInternalUrl(Activity activity, int appCode, int appModuleId, String url) {
		if (isWebUrl(Uri.parse(url))) {
			launchAppModule(activity, appCode, appModuleId, new AppModule(new JSONObject(Collections.singletonMap("url", url))));
		} else {
			launchUrlOnExternalApp(activity, url);
		}
	}

	public static boolean isWebUrl(Uri url) {
		// The scheme is compared ignoring case, so "HTTPS" counts; a url without a scheme, such as
		// "page.html", gives null and is not a web url.
		return "http".equalsIgnoreCase(url.getScheme()) || "https".equalsIgnoreCase(url.getScheme());
	}
}
