package com.lorvonia.cardforbphc.testing;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** One stub server for the test JVM, on a loopback port; the app is pointed at it. */
public final class StubServerRule {

    private static StubServer server;
    private static android.app.Application application;

    private StubServerRule() {
    }

    /**
     * The running server; its state persists across tests, so tests use their own accounts.
     * The first call in each test (a new application) empties the app's static login state,
     * as on a fresh start, and undoes the last test's {@link Faults}.
     */
    public static synchronized StubServer server() {
        boolean fresh = application != org.robolectric.RuntimeEnvironment.getApplication();
        if (fresh) {
            application = org.robolectric.RuntimeEnvironment.getApplication();
            com.lorvonia.cardforbphc.variable.Gvariable.AccountBean = null;
            com.lorvonia.cardforbphc.variable.Gvariable.Head = null;
        }
        if (server == null) {
            try {
                server = new StubServer().start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("citizencard.domain", server.domain());
        }
        if (fresh) {
            Faults.reset();
        }
        return server;
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending replies and the main looper settle for a moment. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
