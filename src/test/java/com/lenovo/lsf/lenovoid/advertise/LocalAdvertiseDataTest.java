/*
 * Checks that LocalAdvertiseData returns null before anything is saved, and a list once even an
 * empty AdvertiseList has been saved.
 */
package com.lenovo.lsf.lenovoid.advertise;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalAdvertiseDataTest {

    @Test
    public void savedListReadsBackAndNoFileGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh Robolectric app has no saved data yet.
        assertNull(LocalAdvertiseData.getAdData(context));
        LocalAdvertiseData.setAdData(context, new AdvertiseList());
        assertNotNull(LocalAdvertiseData.getAdData(context));
    }
}
