package com.lenovo.lsf.lenovoid.userauth.method;

/**
 * The game center's floating window. It holds no st of its own: nothing here shows the window, so
 * getGameCenterStData has nothing to fetch and returns null.
 */
public class FloatWindowCtrl {
    private static FloatWindowCtrl instance = null;

    public static synchronized FloatWindowCtrl getInstance() {
        if (instance == null) {
            instance = new FloatWindowCtrl();
        }
        return instance;
    }

    /**
     * Always null.
     */
    public String getGameCenterStData() {
        return null;
    }

    private FloatWindowCtrl() {
    }
}
