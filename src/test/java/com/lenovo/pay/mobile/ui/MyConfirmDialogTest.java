/*
 * Shows a MyConfirmDialog twice, each time with a fresh dialog that has both listeners set, and
 * clicks the confirm button the first time and cancel the second. Each click must close the dialog
 * and run only its own listener, so the recorded list ends as sure then cancel. Button and message
 * views are looked up by name through ResourceProxy.
 */
package com.lenovo.pay.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lenovo.pay.mobile.listener.MyClickListener;
import com.lenovo.pay.mobile.utils.ResourceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyConfirmDialogTest {

    @Test
    public void sureAndCancelRunTheirListenersAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicked = new ArrayList<>();
        for (String button : new String[] {"btn_confirm", "btn_cancel"}) {
            // A new dialog per round, so one round's listeners cannot answer the other's click.
            MyConfirmDialog confirm = new MyConfirmDialog(activity).setMessage("pay 1 yuan?");
            confirm.setOnSureEvent(new MyClickListener() {
                @Override
                public void onDlgClick(View v) {
                    clicked.add("sure");
                }
            });
            confirm.setOnCancelEvent(new MyClickListener() {
                @Override
                public void onDlgClick(View v) {
                    clicked.add("cancel");
                }
            });
            confirm.show();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView message = dialog.findViewById(ResourceProxy.getId(activity, "txt_message"));
            assertEquals("pay 1 yuan?", message.getText().toString());
            dialog.findViewById(ResourceProxy.getId(activity, button)).performClick();
            assertFalse(dialog.isShowing());
        }
        // Exactly one entry per round proves each button ran only its own listener.
        assertEquals(List.of("sure", "cancel"), clicked);
    }
}
