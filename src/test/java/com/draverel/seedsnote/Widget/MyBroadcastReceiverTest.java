/*
 * Calls MyBroadcastReceiver directly and through a real broadcast, then checks which flags it
 * records in the "app" preferences of the Robolectric application.
 */
package com.draverel.seedsnote.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyBroadcastReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** An unknown flag and an empty review change nothing; the "widget" flag sets isShowNewCard. */
    @Test
    public void flagsAreStored() {
        SharedPreferences app = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        new MyBroadcastReceiver().onReceive(context, new Intent().putExtra("flag", "other"));
        new MyBroadcastReceiver().onReceive(context, new Intent().putExtra("flag", "review").putExtra("review", ""));
        assertEquals(0, app.getInt("isShowReview", 0));
        // contains() tells an untouched key apart from one written as an empty string.
        assertFalse(app.contains("review"));
        assertEquals(0, app.getInt("isShowNewCard", 0));
        // Sent as a broadcast rather than a direct call, so it reaches the receiver only through a
        // registration matching this action and package, and only after the main looper idles.
        context.sendBroadcast(new Intent("com.draverel.seedsnote.MY_BROADCAST").setPackage(context.getPackageName()).putExtra("flag", "widget"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, app.getInt("isShowNewCard", 0));
    }
}
