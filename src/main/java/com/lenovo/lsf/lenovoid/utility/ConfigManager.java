package com.lenovo.lsf.lenovoid.utility;

/**
 * Login settings. The onekey login goes through the SMS of Onekey; the account app's route
 * (OneKeyFromApk) is not switched on.
 */
public class ConfigManager {
    private static ConfigManager instance = null;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public boolean isCanOnekeyApk() {
        return false;
    }

    private ConfigManager() {
    }
}
