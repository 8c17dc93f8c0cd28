/*
 * Keeps one process-wide manager, reached through getInstance, that downloads an instapic module's
 * skin images and serves them back in pages. startDownloadData checks the version service on a
 * worker thread. When the version differs from the stored one, it fetches the data file, downloads
 * every listed skin into FileStorage and stores the new file names in shared preferences.
 * asyncGetInstapicSkins answers later with a token so a listener can match replies to its
 * requests. Per-module state lives under the two key prefixes plus the app module id.
 */
package com.dravodex.adianteapps.lib.instapic.storagemanager;

import android.os.Handler;
import android.os.Looper;

import com.dravodex.adianteapps.lib.core.helper.SharedPreferencesHelper;
import com.dravodex.adianteapps.lib.core.network.proxy.JsonServiceClient;
import com.dravodex.adianteapps.lib.core.network.proxy.WebServiceClient;
import com.dravodex.adianteapps.lib.core.storagemanager.storage.FileStorage;
import com.dravodex.adianteapps.lib.instapic.model.InstapicSkin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads and keeps the skins of each instapic module, by app module id. Every callback reaches
 * the listeners on the main thread.
 */
public class InstapicSkinsStorageManager {
	/**
	 * Full keys append the id, for example "instapic_skins_7" for module 7.
	 */
	private static final String SKINS_KEY = "instapic_skins_";
	private static final String VERSION_KEY = "instapic_version_";
	private static InstapicSkinsStorageManager instance;

	/**
	 * Copy-on-write lets listeners register or unregister while a callback loop runs on another
	 * thread.
	 */
	private final List<InstapicSkinsStorageManagerListener> listeners = new CopyOnWriteArrayList<InstapicSkinsStorageManagerListener>();
	/**
	 * Ids with a download in flight; read and written only while holding this.
	 */
	private final Set<Integer> downloadingAppModuleIds = new HashSet<Integer>();
	/**
	 * Raised under the instance lock, so each token is unique.
	 */
	private int lastToken = 0;

	public interface InstapicSkinsStorageManagerListener {
		void onGetInstapicSkinsOk(int token, int appModuleId, List<InstapicSkin> skins, boolean thereAreMore);

		void onGetInstapicSkinsError(int token, int appModuleId);

		void onUpdateDataStarted(int appModuleId);

		void onUpdateDataFinished(int appModuleId);

		void onUpdateDataError(int appModuleId);
	}

	public static synchronized InstapicSkinsStorageManager getInstance() {
		if (instance == null) {
			instance = new InstapicSkinsStorageManager();
		}
		return instance;
	}

	public void registerListener(InstapicSkinsStorageManagerListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(InstapicSkinsStorageManagerListener listener) {
		listeners.remove(listener);
	}

	public synchronized boolean isDataDownloading(int appModuleId) {
		return downloadingAppModuleIds.contains(appModuleId);
	}

	public boolean hasDataDownloaded(int appModuleId) {
		// The null default tells a module never downloaded apart from one stored with no skins.
		return SharedPreferencesHelper.getStringArray(SKINS_KEY + appModuleId, null) != null;
	}

	public int getInstapicSkinsCount(int appModuleId) {
		return getSkinFileNames(appModuleId).size();
	}

	private List<String> getSkinFileNames(int appModuleId) {
		return SharedPreferencesHelper.getStringArray(SKINS_KEY + appModuleId, new ArrayList<String>());
	}

	/**
	 * Unless the module is already downloading, checks its version service and, for a new version,
	 * downloads its skins.
	 */
	public void startDownloadData(final int appModuleId, final String versionServiceUrl, final String dataServiceUrl) {
		synchronized (this) {
			// add returns false when the id is already present, so a second call during a download
			// does nothing.
			if (!downloadingAppModuleIds.add(appModuleId)) {
				return;
			}
		}
		// Sent before the worker thread starts, on the thread that called this method.
		for (InstapicSkinsStorageManagerListener listener : listeners) {
			listener.onUpdateDataStarted(appModuleId);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = true;
				try {
					downloadData(appModuleId, versionServiceUrl, dataServiceUrl);
				} catch (Exception e) {
					// Any failure, whether network, JSON or storage, ends in onUpdateDataError.
					ok = false;
				}
				final boolean finished = ok;
				// The id is removed on the main thread, just before listeners hear the outcome, so
				// isDataDownloading stays true until then.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						synchronized (InstapicSkinsStorageManager.this) {
							downloadingAppModuleIds.remove(appModuleId);
						}
						for (InstapicSkinsStorageManagerListener listener : listeners) {
							if (finished) {
								listener.onUpdateDataFinished(appModuleId);
							} else {
								listener.onUpdateDataError(appModuleId);
							}
						}
					}
				});
			}
		}).start();
	}

	private void downloadData(int appModuleId, String versionServiceUrl, String dataServiceUrl) throws Exception {
		String version = new JSONObject(JsonServiceClient.getResultAsString(versionServiceUrl,
				JsonServiceClient.getGenericUrlParameters())).getString("version");
		// An unchanged version downloads nothing and still reports finished.
		if (version.equals(SharedPreferencesHelper.getString(VERSION_KEY + appModuleId, null))) {
			return;
		}

		// The data JSON is first saved to a temporary file.
		String dataFileName = JsonServiceClient.getResultAsFile(dataServiceUrl, JsonServiceClient.getGenericUrlParameters());
		List<String> skinFileNames = new ArrayList<String>();
		try {
			// The data lists skin image urls under "skins"; each image is saved under a new random
			// name.
			JSONArray skinUrls = new JSONObject(WebServiceClient.inputStreamToString(FileStorage.get(dataFileName))).getJSONArray("skins");
			for (int i = 0; i < skinUrls.length(); i++) {
				String skinFileName = FileStorage.randomFileName(".png");
				// An empty Hashtable adds no query parameters to the skin url.
				FileStorage.put(skinFileName, WebServiceClient.get(skinUrls.getString(i), new Hashtable<String, String>()));
				skinFileNames.add(skinFileName);
			}
		} finally {
			// The temporary data file is removed on success or failure.
			FileStorage.delete(dataFileName);
		}

		// Read before the list is replaced, so their files can be deleted afterwards.
		List<String> oldSkinFileNames = getSkinFileNames(appModuleId);
		SharedPreferencesHelper.putStringArray(SKINS_KEY + appModuleId, skinFileNames);
		for (String oldSkinFileName : oldSkinFileNames) {
			FileStorage.delete(oldSkinFileName);
		}
		// Written last, so that a failed download keeps the old skins and is tried again.
		SharedPreferencesHelper.putString(VERSION_KEY + appModuleId, version);
	}

	/**
	 * Replies later, through the main looper, with the stored skins offset..offset+count.
	 * 
	 * @return the token that the reply carries.
	 */
	public synchronized int asyncGetInstapicSkins(final int appModuleId, final int offset, final int count) {
		// Tokens count up from 1; every listener gets every reply, so each one checks the token
		// against the one it got back.
		final int token = ++lastToken;
		// Posted even when called on the main thread, so the reply always comes after the token is
		// returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<String> skinFileNames = getSkinFileNames(appModuleId);
				List<InstapicSkin> skins = new ArrayList<InstapicSkin>();
				// For example, with 5 stored names, offset 3 and count 4 give indexes 3 and 4, and
				// thereAreMore is 3+4 < 5, false; an offset past the end gives an empty list.
				for (int i = offset; i < Math.min(offset + count, skinFileNames.size()); i++) {
					skins.add(new InstapicSkin(skinFileNames.get(i)));
				}
				for (InstapicSkinsStorageManagerListener listener : listeners) {
					listener.onGetInstapicSkinsOk(token, appModuleId, skins, offset + count < skinFileNames.size());
				}
			}
		});
		return token;
	}
}
