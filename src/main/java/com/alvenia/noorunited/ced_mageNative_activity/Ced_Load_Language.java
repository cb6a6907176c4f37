package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Puts a language code such as "en" into the context's resource configuration.
 */
class Ced_Load_Language {

    public void setLanguagetoLoad(String language, Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
