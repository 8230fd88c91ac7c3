/*
 * Stand-in for the download host that pushed messages' download urls name, and the wallet app's update that
 * the cashier stand-in's mobile_sdk_update reply names: plain http, it serves the files a test hands it by path
 * and answers 404 for any other path; it counts the requests.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadHost implements StandInProxy.Host {
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    public final AtomicInteger requests = new AtomicInteger();

    public DownloadHost serve(String path, byte[] data) {
        files.put(path, data);
        return this;
    }

    @Override
    public StandInProxy.Response handle(StandInProxy.Request request) {
        requests.incrementAndGet();
        byte[] data = files.get(request.path);
        return data == null ? StandInProxy.Response.text(404, "no file " + request.path)
                : new StandInProxy.Response(200, "application/vnd.android.package-archive", data);
    }
}
