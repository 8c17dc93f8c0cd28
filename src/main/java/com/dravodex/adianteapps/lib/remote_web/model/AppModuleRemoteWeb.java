/*
 * Reads a remote web module's url field and type from its AppModule on each call.
 */
package com.dravodex.adianteapps.lib.remote_web.model;

import com.dravodex.adianteapps.lib.core.model.AppModule;

public class AppModuleRemoteWeb {
	private final AppModule appModule;

	public AppModuleRemoteWeb(AppModule appModule) {
		this.appModule = appModule;
	}

	public String getUrl() {
		return appModule.getField("url");
	}

	public String getModuleType() {
		return appModule.getType();
	}
}
