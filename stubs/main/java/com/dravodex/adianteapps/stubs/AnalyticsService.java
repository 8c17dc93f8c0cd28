/*
 * Stand-in for the analytics service, which is not rebuilt here: each exception hit is only
 * logged with android.util.Log.
 */
package com.dravodex.adianteapps.stubs;

import android.util.Log;

public class AnalyticsService {

	public static void sendException(String accountId, String description, Throwable throwable, boolean fatal) {
		Log.i("AnalyticsService", "exception hit for " + accountId + ": " + description + " (fatal: " + fatal + ")", throwable);
	}
}
