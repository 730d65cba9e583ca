package com.cynonex.wave.ucm.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;

import java.util.Locale;

public class LanguageContextWrapper extends ContextWrapper {

    public static final String TAG = LanguageContextWrapper.class.getSimpleName();

    public LanguageContextWrapper(Context base) {
        super(base);
    }

    /**
     * Returns the context unchanged when no language is stored. Otherwise, "zh-CN" becomes
     * Locale("zh", "CN") and "fr" becomes Locale("fr"); a tag like "zh-Hant-TW" is parsed as a
     * language tag into language, script and country.
     */
    public static Context wrap(Context context) {
        String language = SharePreferenceUtil.getLanguage(context);
        IMLog.d(TAG,"language :"+language);
        if (TextUtils.isEmpty(language)){
            return context;
        }

        // Language is either "xx" or a language tag such as "xx-YY"
        Locale locale;
        if (language.contains("-")) {
            locale = Locale.forLanguageTag(language);
        } else {
            locale = new Locale(language);
        }

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        LocaleList localeList = new LocaleList(locale);
        // Changes the process-wide default locale list, not just this context.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        context = context.createConfigurationContext(configuration);

        return new LanguageContextWrapper(context);
    }

}
