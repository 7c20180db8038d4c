package com.garrivia.chickenfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helpers: the stand-in server behind the app's "server" setting, and waiting on the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server and points the app's "server" setting at it. */
    public static StandInServer startServer() throws Exception {
        StandInServer server = new StandInServer();
        pointAppAt(server);
        return server;
    }

    public static void pointAppAt(StandInServer server) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("server", server.start()).commit();
    }

    /** Runs the main looper until the condition holds (background tasks and HTTP answers arrive meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
