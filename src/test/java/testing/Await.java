package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits for what the code does on its own threads and on the main looper. */
public final class Await {

    /**
     * Runs the main looper until the probe gives a value that is neither null nor false, and returns it;
     * fails after 20 seconds.
     */
    public static <T> T await(Callable<T> probe) throws Exception {
        // 1000 rounds of 20 ms give the 20-second limit. The looper is idled before each probe so
        // that posted work has already run.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing came");
    }

    private Await() {
    }
}
