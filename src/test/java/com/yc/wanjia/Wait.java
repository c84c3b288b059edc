package com.yc.wanjia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the main looper run until a condition holds (up to 20 s): the app's network replies arrive there. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        // Wall-clock time, because replies come from real threads, not from the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply within 20 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives those threads time to post before the next idle.
            Thread.sleep(10);
        }
    }
}
