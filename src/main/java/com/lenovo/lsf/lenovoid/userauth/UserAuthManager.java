package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.data.DataCache;

/**
 * Keeps the stored login state in step with logins and logouts. LenovoIDApi.init hands it the
 * application's context.
 */
public class UserAuthManager {
    private static UserAuthManager instance = null;
    private Context context;

    public synchronized static UserAuthManager getInstance() {
        if (instance == null) {
            instance = new UserAuthManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * After a logout no stored account is logged on.
     */
    public void onLogout() {
        // Before init, logouts change nothing.
        if (context == null) {
            return;
        }
        String[] accounts = DataCache.getInstance().getAccounts(context);
        if (accounts != null) {
            for (String name : accounts) {
                // Marks every stored account, not only the current one.
                DataCache.getInstance().setUserData(context, "IsLogon", "0", name);
            }
        }
    }

    private UserAuthManager() {
    }
}
