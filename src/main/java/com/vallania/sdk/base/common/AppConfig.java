/*
 * A process-wide holder of the context and app id that other SDK code, such as Prefs, reads after
 * init.
 */
package com.vallania.sdk.base.common;

import android.content.Context;

/**
 * What the app hands the SDK at start: its context and its app id.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private volatile Context context;
    private volatile String appId;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        // Keeps the application context so the singleton holds no activity; getContext returns
        // null until init has run.
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public Context getContext() {
        return context;
    }
}
