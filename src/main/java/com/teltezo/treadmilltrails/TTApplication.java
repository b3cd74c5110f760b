/*
 * Installs MultiDex, then attaches a base context. When preferences hold a language, that context
 * comes from LanguageHelper.setLocale; otherwise the system context is used unchanged.
 */
package com.teltezo.treadmilltrails;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.teltezo.treadmilltrails.models.LanguageModel;
import com.teltezo.treadmilltrails.utils.LanguageHelper;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;

public class TTApplication extends MultiDexApplication {

    public TTApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    final String TAG = "TTApplication";

    @Override
    protected void attachBaseContext(Context base) {

        // MultiDex must be installed before any other app code runs. The language lookup that
        // follows may load classes from secondary dex files.
        MultiDex.install(this);

        LanguageModel languageModel = PreferenceHelper.getLanguage(base);
        if(languageModel == null || languageModel.getLanguage() == null) {
            super.attachBaseContext(base);
        }
        else {
            Log.d(TAG, languageModel.getLanguage());
            super.attachBaseContext(LanguageHelper.setLocale(base));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The Context returned by setLocale is not used here.
        LanguageHelper.setLocale(TTApplication.this);
    }
}
