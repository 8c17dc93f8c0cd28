/*
 * Launcher activity that passes a fixed app code to StandaloneLaunchAppActivity through
 * getAppCode.
 */
package com.dravodex.adianteapps.real_academia_de_bellas_artes;

import com.dravodex.adianteapps.lib.core.activity.StandaloneLaunchAppActivity;

public class StandaloneMainActivity extends StandaloneLaunchAppActivity {
    
    @Override
    protected int getAppCode() {
        return 42913;
    }
    
}
