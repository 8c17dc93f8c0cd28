/*
 * Reads an instapic module's two service urls from its AppModule fields; each getter gives null
 * when its field is missing.
 */
package com.dravodex.adianteapps.lib.instapic.model;

import com.dravodex.adianteapps.lib.core.model.AppModule;

public class AppModuleInstapic {
	private final AppModule appModule;

	public AppModuleInstapic(AppModule appModule) {
		this.appModule = appModule;
	}

	public String getVersionServiceUrl() {
		return appModule.getField("version_service_url");
	}

	public String getDataServiceUrl() {
		return appModule.getField("data_service_url");
	}
}
