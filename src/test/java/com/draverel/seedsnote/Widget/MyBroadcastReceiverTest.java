package com.draverel.seedsnote.Widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyBroadcastReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The "widget" flag sets isShowNewCard; an unknown flag changes nothing. */
    @Test
    public void widgetFlagIsStored() {
        new MyBroadcastReceiver().onReceive(context, new Intent().putExtra("flag", "other"));
        assertEquals(0, context.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("isShowNewCard", 0));
        context.sendBroadcast(new Intent("com.draverel.seedsnote.MY_BROADCAST").setPackage(context.getPackageName()).putExtra("flag", "widget"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, context.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("isShowNewCard", 0));
    }
}
