package com.galvevik;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.controllers.AccountController;
import com.galvevik.services.dermservice;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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

    static ServiceController<dermservice> service;

    /** The system's part: runs the dermservice that the screens start, and hands its binder to those that bind it. */
    public static dermservice service() {
        service = Robolectric.buildService(dermservice.class).create().startCommand(0, 1);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), dermservice.class), service.get().onBind(new Intent()));
        return service.get();
    }

    @After
    public void stopService() throws Exception {
        if (service != null) service.destroy();
        service = null;
        // the app's LocalBroadcastManager outlives a test: drop the receivers of this test's screens
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Signs in through the app's own AccountController, as the login screen does. */
    public static void signIn(String user, String password) {
        if (!new AccountController(RuntimeEnvironment.getApplication()).login(user, password).isStatus()) throw new AssertionError("sign-in refused");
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
