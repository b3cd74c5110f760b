/*
 * Chooses and applies the app's display language. setLocale uses the saved LanguageModel if there
 * is one. Otherwise it takes the first model whose ISO 639 code matches the device's primary
 * locale, and failing that the first model in LanguageModel.all(). setNewLocale saves a choice and
 * applies it. Both return a new Context built from a copied Configuration and also change the JVM
 * default Locale.
 */
package com.teltezo.treadmilltrails.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.teltezo.treadmilltrails.models.LanguageModel;

import java.util.Locale;

public class LanguageHelper {

    public static Context setLocale(Context context) {
        LanguageModel language = PreferenceHelper.getLanguage(context);
        if(language == null)
        {
            String languageCode = getLocale(context.getResources()).getLanguage();
            language = LanguageModel.all().get(0);
            for (LanguageModel model: LanguageModel.all())
            {
                // Both sides go through Locale.getLanguage, so the codes are compared in the same
                // normalized form; the first match wins.
                if(new Locale(model.getIso639()).getLanguage().equals(languageCode))
                {
                    language = model;
                    break;
                }
            }
        }
        return updateResources(context, language);
    }

    public static Context setNewLocale(Context context, LanguageModel language) {
        PreferenceHelper.saveLanguage(context,language);
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, LanguageModel language) {
        Locale locale = new Locale(language.getIso639());
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());

        configuration.setLocale(locale);

        // The original context is unchanged; callers must use the returned context for resources
        // to appear in the new language.
        return context.createConfigurationContext(configuration);
    }

    public static Locale getLocale(Resources res) {
        Configuration config = res.getConfiguration();
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; older versions expose a single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }
}
