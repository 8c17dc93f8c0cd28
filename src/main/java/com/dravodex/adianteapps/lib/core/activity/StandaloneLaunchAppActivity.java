/*
 * Lists the modules of one app, fetched from the server on a background thread, and launches the
 * tapped one. onCreate installs an empty title adapter, then a worker thread requests the
 * definition with the app code added to the generic url parameters. The parsed modules reach
 * appModules and the adapter together on the UI thread, so a list position is also an index into
 * appModules. On any failure a toast is shown and the list stays empty.
 */
package com.dravodex.adianteapps.lib.core.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dravodex.adianteapps.lib.R;
import com.dravodex.adianteapps.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.adianteapps.lib.core.helper.Configuration;
import com.dravodex.adianteapps.lib.core.model.AppModule;
import com.dravodex.adianteapps.lib.core.network.proxy.JsonServiceClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher: asks the app's server for the definition of the app of getAppCode() and lists its
 * modules; a tap opens one.
 */
public abstract class StandaloneLaunchAppActivity extends ListActivity {
    /**
     * Only changed on the UI thread, in step with titlesAdapter.
     */
    private final List<AppModule> appModules = new ArrayList<AppModule>();
    private ArrayAdapter<String> titlesAdapter;

    protected abstract int getAppCode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration.init(this);

        titlesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(titlesAdapter);

        // The network call must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAppDefinition();
            }
        }).start();
    }

    private void loadAppDefinition() {
        // Filled apart from the shown list, so a failure halfway through adds nothing to it.
        final List<AppModule> loadedModules = new ArrayList<AppModule>();
        try {
            Hashtable<String, String> params = JsonServiceClient.getGenericUrlParameters();
            params.put("app_code", Integer.toString(getAppCode()));
            // The server url comes from the app's server_url string resource.
            String definition = JsonServiceClient.getResultAsString(Configuration.getConfigurationString("server_url", ""), params);
            JSONArray modules = new JSONObject(definition).getJSONArray("app_modules");
            for (int i = 0; i < modules.length(); i++) {
                loadedModules.add(new AppModule(modules.getJSONObject(i)));
            }
        } catch (Exception e) {
            // Network, HTTP and JSON faults alike end here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(StandaloneLaunchAppActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // Adapter changes must run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AppModule appModule : loadedModules) {
                    appModules.add(appModule);
                    titlesAdapter.add(appModule.getTitle());
                }
            }
        });
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // position is a valid index because every title was added together with its module.
        AppModule appModule = appModules.get(position);
        ActivityLauncherHelper.launchAppModule(this, getAppCode(), appModule.getAppModuleId(), appModule);
    }
}
