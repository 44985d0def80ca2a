/*
 * Sets up process-wide state when the app starts: it calls f.a and m.c, keeps the application
 * context in a static field, replaces the SERIF typeface with roboto.ttf, installs a crash
 * handler, then applies the language saved in preferences. onConfigurationChanged repeats that
 * language step, so both copies must map a stored value to the same language code.
 */
package com.gardatix.chocolate.nm;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import c.b.a.a_2;
import c.c.m;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.TypefaceUtil;
import com.gardatix.chocolate.nm.nologic.Utils;

import d.a.a.a.f;

public class App extends Application {
    /**
     * Set in onCreate and null until it runs, so static readers depend on onCreate having
     * finished.
     */
    public static Context appContext;
    public static Thread.UncaughtExceptionHandler crashHandler;
    public SharedPreference preferences;

    public void installCrashHandler() {

        // Read before the new handler is installed; reading it afterwards would return
        // crashHandler itself and make the handler call itself.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // For any uncaught exception on any thread, the handler first hands it to the previous
        // default handler, which logs and reports it, then ends the process with exit status 2. A
        // Throwable from either call is swallowed, so the handler never throws.
        crashHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    if (previousHandler != null) previousHandler.uncaughtException(t, e);
                    System.exit(2);
                } catch (Throwable ignored) {
                }


            }
        };

        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // preferences is assigned in onCreate; this lookup keeps the method from failing if it
        // runs while the field is still null.
        if (preferences == null) {
            preferences = SharedPreference.getInstance(this);
        }

        int lang = preferences.getSharedPrefInt(Constants.NHEAD_APP_LANGUAGE);
        String currentlang;
        // 10: follow the system language, 11: English
        if (Constants.APP_LANG_DEVICE == lang) {
            currentlang = Utils.getSystemCurrentLangCode();
        } else if (Constants.APP_LANG_ENGLISH == lang) {
            currentlang = "en";
        } else {
            // Any other stored value leaves the locale unchanged.
            return;
        }
        Utils.changeLanguage(this, currentlang);


    }

    @Override
    public void onCreate() {
        super.onCreate();
        f.a(this, new a_2());
        m.c(getApplicationContext());
        appContext = getApplicationContext();
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "roboto.ttf");
        // Installed after f.a and m.c run, so previousHandler is whatever default handler stands
        // at that point.
        installCrashHandler();

        preferences = SharedPreference.getInstance(this);

        int lang = preferences.getSharedPrefInt(Constants.NHEAD_APP_LANGUAGE);
        String currentlang;
        // 10: follow the system language, 11: English
        if (Constants.APP_LANG_DEVICE == lang) {
            currentlang = Utils.getSystemCurrentLangCode();
        } else if (Constants.APP_LANG_ENGLISH == lang) {
            currentlang = "en";
        } else {
            return;
        }
        Utils.changeLanguage(this, currentlang);

    }
}
