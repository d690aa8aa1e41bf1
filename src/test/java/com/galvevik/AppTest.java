package com.galvevik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;
import java.util.concurrent.Callable;

import backend.Server;

/** Base of the app's tests: the backend stand-in runs in the test JVM, the app under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void backend() throws Exception {
        try {
            Server.start();
        } catch (BindException alreadyRunning) {
            // started by an earlier test class in this JVM
        }
    }

    /** Runs the main looper until the condition holds (background tasks and HTTP run for real). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
