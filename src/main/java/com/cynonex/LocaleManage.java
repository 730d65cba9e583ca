/*
 * Keeps the locale the app should use in a lazily created singleton: a system locale, and a chosen
 * locale built from a language string or taken from the system locale when that string is empty.
 * setSystemLocale records the system locale and then reapplies the language through setLocal.
 * getLocale falls back to the system locale when nothing has been chosen, and getSystemLocale
 * falls back to Locale.getDefault() when no system locale was recorded.
 */
package com.cynonex;

import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.IMUtil;

import java.util.Locale;

public class LocaleManage {
    private static final String TAG = "LocaleManage";

    private volatile static LocaleManage mInstance;

    private Locale mLocale;
    private Locale mSystemLocale;

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static LocaleManage instance() {
        if (mInstance == null) {
            synchronized (LocaleManage.class) {
                if (mInstance == null) {
                    mInstance = new LocaleManage();
                }
            }
        }
        return mInstance;
    }

    /**
     * The locale must be non-null because its language and country are read for the log before
     * anything else happens.
     */
    public void setSystemLocale(Locale locale, String language) {
        mSystemLocale = locale;
        IMLog.d(TAG, "setLocale++++++++++++ " + mSystemLocale.getLanguage() + "//"
                + mSystemLocale.getCountry());
        setLocal(language);
    }

    private Locale getSystemLocale() {
        if (mSystemLocale == null) {
            mSystemLocale = Locale.getDefault();
        }
        return mSystemLocale;
    }

    /**
     * A tag like "en-US" or "zh-Hant-TW" is parsed as a language tag into language, script and
     * country.
     */
    public void setLocal(String language) {
        // The JVM default is assigned first so that it is still used if getSystemLocale throws.
        Locale locale = Locale.getDefault();
        try {
            locale = getSystemLocale();
        } catch (Exception e) {
            IMUtil.printErrorLog(TAG, "setLocal", e);
        }
        IMLog.d(TAG, "language :" + language);

        // A null or empty language keeps the system locale. A bare code such as "fr" becomes new
        // Locale("fr"), which has language fr and an empty country.
        if (!TextUtils.isEmpty(language)) {
            if (language.contains("-")) {
                locale = Locale.forLanguageTag(language);
            } else {
                locale = new Locale(language);
            }
        }
        mLocale = locale;
        IMLog.d(TAG, "language after :" + mLocale.getLanguage() + "// " + mLocale.getCountry());

    }

    public Locale getLocale() {
        if (mLocale == null) {
            Locale locale = Locale.getDefault();
            try {
                locale = getSystemLocale();
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "getLocale", e);
            }
            mLocale = locale;
        }
        return mLocale;
    }

}
