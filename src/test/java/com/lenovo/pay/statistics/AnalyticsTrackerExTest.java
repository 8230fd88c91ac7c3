/*
 * Checks that AnalyticsTrackerEx reports its init, interface and error statistics, and the cashier
 * screen's show event, with their parameters. It reads each event back as the line that
 * AnalyticsTracker logs under its tag. In each "params=" part, ParamMap prints the indexed
 * parameters in index order, then the extras sorted by key, each followed by ", ".
 */
package com.lenovo.pay.statistics;

import static com.lenovo.pay.service.StartTaskTest.NAME;
import static com.lenovo.pay.service.StartTaskTest.loggedIn;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lenovo.pay.api.LenovoPayApiTest;
import com.lenovo.pay.mobile.utils.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerExTest {

    /**
     * Returns the tracker's log messages in the order they were logged.
     */
    private static List<String> tracked() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void initAndStatisticsReachTheTrackerWithTheirParameters() throws Exception {
        Activity activity = loggedIn(true);
        // Cleared after login, so the four expected entries are all that the calls below produce.
        ShadowLog.clear();
        // the Init event goes once per process: forget an init that another test made
        Field initialized = AnalyticsTrackerEx.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        AnalyticsTrackerEx.init(activity);
        AnalyticsTrackerEx.dataStatistics_InterfaceApi("mobile_cache", "fail", "timeout");
        AnalyticsTrackerEx.dataStatistics_error("", "-99");

        List<String> tracked = tracked();
        assertEquals(4, tracked.size());
        assertEquals("initialize app=Cashier", tracked.get(0));
        // The label is the signed-in NAME. The four device identifiers are indexed 1 to 4, and the
        // expected values come from the same ToolUtils calls the tracker uses.
        assertEquals("event app=Cashier category=" + AnalyticsTrackerAction.category + " action="
                + AnalyticsTrackerAction.Init + " label=" + NAME + " value=0 params={1:did=" + ToolUtils.getTerminalId(activity)
                + ", 2:imei1=" + ToolUtils.getImei(activity) + ", 3:mac=" + ToolUtils.getMacAddress(activity)
                + ", 4:androidid=" + ToolUtils.getAndroidId(activity) + ", }", tracked.get(1));
        // The interface statistic uses its first argument as the action and its second as the
        // label, and indexes the second and third as param and cause.
        assertEquals("event app=Cashier category=" + AnalyticsTrackerAction.category
                + " action=mobile_cache label=fail value=0 params={1:param=fail, 2:cause=timeout, }", tracked.get(2));
        // The extras come from a TreeMap sorted by String order, so the upper-case SPECIAL_ keys
        // come before errorCode. The empty first argument appears nowhere, and the label is null.
        assertEquals("event app=Cashier category=" + AnalyticsTrackerAction.category
                + " action=action label=null value=0 params={SPECIAL_CHANNEL=lestore, SPECIAL_TOKEN=APP_TOKEN_PLACEHOLDER,"
                + " SPECIAL_V_CODE=1, SPECIAL_V_NAME=LenovoGameCenter2.6.0, errorCode=-99, }", tracked.get(3));
    }

    @Test
    public void cashierEventsCarryTheOrder() throws Exception {
        LenovoPayApiTest cashier = new LenovoPayApiTest();
        cashier.setUp();
        cashier.pay(cashier.game(1000, 0));
        // Takes the first show_cashier_view event among everything logged so far, including the
        // events from setUp and the game.
        String shown = tracked().stream().filter(m -> m.contains(" action=show_cashier_view ")).findFirst().get();
        // The cashier's goods give price 600 and waresid 7. resultcode and transid are still empty
        // because no pay has been made yet.
        assertEquals("event app=Cashier category=" + AnalyticsTrackerAction.category + " action=show_cashier_view label=null"
                + " value=0 params={SPECIAL_CHANNEL=lestore, SPECIAL_TOKEN=APP_TOKEN_PLACEHOLDER, SPECIAL_V_CODE=1,"
                + " SPECIAL_V_NAME=LenovoGameCenter2.6.0, appid=" + LenovoPayApiTest.APP_ID + ", lenovoid=" + NAME
                + ", price=600, resultcode=, transid=, waresid=7, }", shown);
    }
}
