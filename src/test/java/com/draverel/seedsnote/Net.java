/*
 * Helpers for network tests. signIn registers a user through StandIn and caches its token the way
 * MainActivity does. until spins the Robolectric main looper so callbacks that HTTP threads post
 * back can run.
 */
package com.draverel.seedsnote;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.StandIn;

/** Network tests: a user of the stand-in back end signed in, and a wait for the callbacks. */
public final class Net {

    /** Registers a user on the stand-in and stores its token as the app does; answers the token. */
    public static String signIn(String username, String invite) throws Exception {
        // Started on every call, so each test that signs in has a running server.
        StandIn.start();
        // Every user gets the same password "abcd1234" and code "1234", and nick "nick-" plus the
        // username; the other tests' expected nicks rely on this.
        String token = StandIn.register(username, invite, "nick-" + username, "abcd1234", "1234");
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("userToken", token).commit();
        return token;
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20000 ms from the first call.
        long end = System.currentTimeMillis() + 20000;
        // The looper is idled once before the first check, so work already posted to it counts.
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            // Fails the test instead of looping forever once the deadline has passed with the
            // condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
