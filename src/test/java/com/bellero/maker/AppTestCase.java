package com.bellero.maker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bellero.maker.connection.ConnectionService;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** Starts the backend stand-in on a loopback port and points the app's hosts at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Device id reported by the shadowed TelephonyManager.
     */
    public static final String IMEI = "356938035643809";

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 takes any free port; responses come from the files under stubs/data.
        backend = Backend.start(0, Paths.get("stubs/data"));
        System.setProperty("maker.host", "http://127.0.0.1:" + backend.port());
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the app's permission checks pass without prompts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    @After
    public void stopBackend() throws Exception {
        // events still queued finish against this test's backend, so none reaches the next test
        idleEvents();
        // ConnectionService is a singleton that outlives each test, so its error message is
        // cleared here.
        ConnectionService.getInstance().setErrorMsg(null);
        // maker.host stays on the stopped port, so a later event fails here and reaches no other host
        backend.stop();
    }

    /** Runs the main looper until no event is queued or running, so the replies of those sent are handled. */
    public static void idleEvents() {
        ThreadPoolExecutor events;
        try {
            // Reads the private pool by field name; renaming that field makes every test fail here
            // with AssertionError.
            Field pool = ConnectionService.class.getDeclaredField("mConnectionPool");
            pool.setAccessible(true);
            events = (ThreadPoolExecutor) pool.get(ConnectionService.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Both checks are needed: a queued event is not active yet, and a running one is no longer
        // queued.
        idleUntil(() -> events.getActiveCount() == 0 && events.getQueue().isEmpty());
    }

    /** Runs the main looper until the condition holds (replies arrive on pool threads). */
    public static void idleUntil(BooleanSupplier done) {
        // Fails the test when the condition does not hold within 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks posted to the main thread, then sleeps to give pool threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs whatever was posted just before the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
