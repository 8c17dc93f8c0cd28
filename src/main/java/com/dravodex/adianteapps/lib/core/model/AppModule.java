package com.dravodex.adianteapps.lib.core.model;

import org.json.JSONObject;

/**
 * One module of the app's definition: its id, type, title and its type's own fields.
 */
public class AppModule {
	private final JSONObject fields;

	public AppModule(JSONObject fields) {
		this.fields = fields;
	}

	public int getAppModuleId() {
		return fields.optInt("app_module_id");
	}

	/**
	 * Null for a module of no type.
	 */
	public String getType() {
		return fields.optString("type", null);
	}

	public String getTitle() {
		return fields.optString("title");
	}

	public String getField(String name) {
		return fields.optString(name, null);
	}

	/**
	 * The module's JSON text, as it travels inside an Intent.
	 */
	@Override
	public String toString() {
		return fields.toString();
	}
}
