/*
 * Reads the analytics account ids from the app's string resources and forwards exception reports
 * to the analytics service.
 */
package com.dravodex.adianteapps.lib.core.helper;

import com.dravodex.adianteapps.stubs.AnalyticsService;

public class GoogleAnalyticsHelper {

	public static String getGoogleAnalyticsAccountId() {
		// Empty when the app defines no such string resource.
		return Configuration.getConfigurationString("google_analytics_account_id", "");
	}

	/**
	 * The library's own account, which hears of every app's faults.
	 */
	public static String getDraftsGoogleAnalyticsAccountId() {
		return Configuration.getConfigurationString("drafts_google_analytics_account_id", "");
	}

	public static void trackException(String accountId, String description, Throwable throwable, boolean fatal) {
		// The report goes to whichever account the caller passes.
		AnalyticsService.sendException(accountId, description, throwable, fatal);
	}
}
