/*
 * Checks that Utility.isExistBroadcaseAction finds the receivers registered for a broadcast
 * action. The test adds a receiver component to Robolectric's package manager with an intent
 * filter for that action, then expects the first returned entry's activityInfo.name to equal the
 * receiver's class name.
 */
package com.lenovo.lsf.lenovoid.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void receiverOfABroadcastActionIsFound() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName receiver = new ComponentName(app, "com.lenovo.lsf.lenovoid.StatusReceiver");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter("android.intent.action.LENOVOUSER_STATUS"));
        assertEquals(receiver.getClassName(), Utility.isExistBroadcaseAction(app,
                "android.intent.action.LENOVOUSER_STATUS").get(0).activityInfo.name);
    }
}
