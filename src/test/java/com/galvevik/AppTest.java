package com.galvevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.controllers.AccountController;
import com.galvevik.services.dermservice;
import com.onesignal.OneSignal;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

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

    /** The screens this test opened that are not destroyed yet, with their state: 1 created, 2 started, 3 resumed. */
    final Map<Activity, Integer> alive = new LinkedHashMap<>();

    @Before
    public void trackScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { alive.put(a, 1); }
            public void onActivityStarted(Activity a) { alive.put(a, 2); }
            public void onActivityResumed(Activity a) { alive.put(a, 3); }
            public void onActivityPaused(Activity a) { alive.put(a, 2); }
            public void onActivityStopped(Activity a) { alive.put(a, 1); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { alive.remove(a); }
        });
    }

    /**
     * The app's process ends with the test: its background tasks finish and deliver here, its screens close while
     * the service still answers their binds, then the service stops with its hub connections and the singletons of
     * this process go.
     */
    @After
    public void stopService() throws Exception {
        try {
            settle();
        } finally { // a failure here is this test's; the next test still starts clean
            try {
                for (Map.Entry<Activity, Integer> s : new ArrayList<>(alive.entrySet())) {
                    ActivityController<Activity> c = ReflectionHelpers.callConstructor(ActivityController.class,
                            ClassParameter.from(Activity.class, s.getKey()), ClassParameter.from(Intent.class, s.getKey().getIntent()));
                    if (s.getValue() == 3) c.pause();
                    if (s.getValue() >= 2) c.stop();
                    c.destroy();
                }
                settle();
            } finally {
                if (service != null) service.destroy();
                service = null;
                // a stopped service wakes its connect thread, which ends and drops its hub connection; one that was
                // waiting for a connect attempt sleeps once more, so it is woken here until it ends
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (!t.getName().equals("signlaRConnect") || (boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(t, "this$0"), "threadstarted")) continue;
                    for (int i = 0; i < 50 && t.isAlive(); i++) {
                        t.interrupt();
                        t.join(100);
                    }
                }
                ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
                ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
                ReflectionHelpers.setStaticField(OneSignal.class, "receivedHandler", null);
                ReflectionHelpers.setStaticField(OneSignal.class, "openedHandler", null);
            }
        }
    }

    /** Waits for the AsyncTasks run so far (one after another on the serial executor) and runs what they posted. */
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            FutureTask<Void> mark = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(mark);
            try {
                mark.get(15, TimeUnit.SECONDS);
            } catch (TimeoutException stillRunning) {
                return;
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) return;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in through the app's own AccountController, as the login screen does. */
    public static void signIn(String user, String password) {
        if (!new AccountController(RuntimeEnvironment.getApplication()).login(user, password).isStatus()) throw new AssertionError("sign-in refused");
    }

    /** Until it is closed, HTTP to every address that holds the text goes to a closed port: the server can't be reached. */
    public static AutoCloseable unreachable(String address) {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(uri.toString().contains(address) ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress a, IOException e) {
            }
        });
        return () -> ProxySelector.setDefault(direct);
    }

    /** A server on this machine that serves the bytes at every path, but drops each path's first answer partway; its URL. */
    public static String cutOnce(byte[] body) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Set<String> asked = ConcurrentHashMap.newKeySet();
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    String path = in.readLine().split(" ")[1];
                    while (!in.readLine().isEmpty()) ; // the headers
                    boolean cut = asked.add(path);
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n" + (cut ? "Transfer-Encoding: chunked\r\n\r\n"
                            + Integer.toHexString(body.length) + "\r\n" : "Content-Length: " + body.length + "\r\n\r\n")).getBytes());
                    s.getOutputStream().write(body, 0, cut ? body.length / 2 : body.length);
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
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
