/*
 * Test helper for Robolectric tests whose work runs on other threads: each pass drains the
 * messages queued on the main looper, then checks the condition.
 */
package talbevan.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper, as the system would, until the condition holds or 15 s have passed. */
public final class Waits {

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // A timeout fails the test through this assertion; the 20 ms sleep gives the other
            // threads time to work between passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
