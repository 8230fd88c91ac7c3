package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/**
 * Login settings. The onekey login goes through the account app (OneKeyFromApk) when
 * Utility.canSsoLogin accepts the installed app, else through the SMS of Onekey.
 * LenovoIDApi.init hands it the application's context.
 */
public class ConfigManager {
    private static ConfigManager instance = null;
    private Context context;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public boolean isCanOnekeyApk() {
        // False before init, so onekey then goes through the SMS of Onekey.
        return context != null && Utility.canSsoLogin(context);
    }

    private ConfigManager() {
    }
}
