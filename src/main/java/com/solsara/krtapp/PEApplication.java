/*
 * Stores the application Context in a static field during onCreate and starts Sentry;
 * getAppContext returns null until onCreate has run.
 */
package com.solsara.krtapp;

import android.app.Application;
import android.content.Context;

import io.sentry.Sentry;

public class PEApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Sentry.init(options -> options.setDsn(Constants.Sentry.DSN));
    }

    public static Context getAppContext() {
        return context;
    }
}
