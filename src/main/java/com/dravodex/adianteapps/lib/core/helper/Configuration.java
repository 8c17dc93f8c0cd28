/*
 * Holds the application context in a static field and answers configuration, locale, screen and
 * storage questions from it. Each method that touches the context needs init to have run first;
 * activities and services call it at the top of onCreate or onHandleIntent. Configuration values
 * are looked up as string resources by name, with a default when none exists.
 */
package com.dravodex.adianteapps.lib.core.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.util.Locale;

/**
 * Static access to the application context, handed over by init at each of the app's starts.
 */
public class Configuration {
	/**
	 * Null until init; methods that use it throw NullPointerException before then.
	 */
	private static Context context;

	public static void init(Context anyContext) {
		// Keeping the application context rather than the given one avoids holding on to an
		// activity.
		context = anyContext.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static SharedPreferences getSharedPreferences() {
		// One private preferences file shared by the whole library.
		return context.getSharedPreferences("adianteapps", Context.MODE_PRIVATE);
	}

	public static String getClientType() {
		return "standalone";
	}

	public static String getClientPlatform() {
		return "android";
	}

	public static String getScreenDensityString() {
		// Each density maps to the first bucket whose limit it does not exceed; for example 200
		// dpi is above 160 and at most 240, so it gives "hdpi".
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
		if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
		if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
		if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
		if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
		return "xxxhdpi";
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The app's configuration values are its string resources of the same name.
	 */
	public static String getConfigurationString(String key, String defValue) {
		// getIdentifier returns 0 when no resource has that name.
		int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return resId == 0 ? defValue : context.getString(resId);
	}

	public static String getString(int resId) {
		return context.getString(resId);
	}

	public static void getDisplaySize(Point size) {
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
	}

	public static int fromDipToPixels(int dips) {
		// Rounded to the nearest pixel; for example 48 dips at density 1.5 give 72 pixels.
		return Math.round(dips * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The app's folder among the public pictures, or null when external storage is not mounted.
	 */
	public static File getApplicationPublicDataDirectory() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		// The folder is named after the app's label, under the shared Pictures directory.
		File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
		// Creates any missing parents; an existing folder is left as it is.
		directory.mkdirs();
		return directory;
	}
}
