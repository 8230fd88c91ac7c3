/*
 * Stand-in for the game-center collector: the https host that com.lenovo.gamecenterAnalyticsTracker.TrackerUtils
 * posts events to (test.analytics.example with the debug switch on, else data.analytics.example), reached
 * through StandInProxy. Answers each post with {"status":"success"}, or with the error status that a test
 * asks for, and keeps every request that it received.
 */
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalyticsCollector implements StandInProxy.Host {

    public final List<StandInProxy.Request> received = new CopyOnWriteArrayList<StandInProxy.Request>();

    private volatile int errorStatus;

    /** Starts the proxy and registers a new collector on both of the tracker's hosts. */
    public static AnalyticsCollector start() throws Exception {
        StandInProxy.start();
        AnalyticsCollector collector = new AnalyticsCollector();
        StandInProxy.register("test.analytics.example", collector);
        StandInProxy.register("data.analytics.example", collector);
        return collector;
    }

    /** From now on answers with this http status (0: success again). */
    public void answerError(int status) {
        errorStatus = status;
    }

    @Override
    public StandInProxy.Response handle(StandInProxy.Request request) {
        received.add(request);
        if (errorStatus != 0) {
            return StandInProxy.Response.text(errorStatus, "stand-in error " + errorStatus);
        }
        return StandInProxy.Response.json("{\"status\":\"success\"}");
    }
}
