package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;

/**
 * Only its st is used: StartLoginingGameActivity hands over the st of each login. Nothing starts this
 * screen, so it has no layout and no manifest entry.
 */
public class QuitActivity extends Activity {
    /**
     * Overwritten by each login, so it holds only the latest st.
     */
    private static String stData;

    public static void setStData(String st) {
        stData = st;
    }
}
