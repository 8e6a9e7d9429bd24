package com.melvolor.watershopclient;

import android.app.Activity;
import android.content.Intent;

import com.melvolor.watershopclient.server.ShopServer;
import com.melvolor.watershopclient.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: one backend replacement for the run, WEB_URL pointed at it, and waiting on the main looper. */
public final class Shop {
    private static ShopServer server;

    private Shop() {
    }

    /** Starts the replacement once, points WEB_URL at it and puts its store back to the seed. */
    public static synchronized Store store() {
        if (server == null) {
            try {
                String url = System.getProperty("WEB_URL");
                server = ShopServer.start(url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("WEB_URL", server.baseUrl());
        }
        return server.store();
    }

    /** Stops the replacement, so that requests fail as with no network; the next store() starts it again at the same address. */
    public static synchronized void offline() {
        store();
        server.stop();
        server = null;
    }

    public static Store fresh() {
        Store store = store();
        store.reset();
        return store;
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending answers arrive for a short while. */
    public static void settle() {
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
