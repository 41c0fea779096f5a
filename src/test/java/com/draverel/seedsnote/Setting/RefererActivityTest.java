/*
 * Robolectric test of the return from the payment app. It drives newWebview's WebViewClient with
 * an external address, then starts RefererActivity from the recorded intent. After the delayed
 * question is confirmed, it checks the cached profile and the result code.
 */
package com.draverel.seedsnote.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draverel.seedsnote.Net;
import com.draverel.seedsnote.R;
import com.draverel.seedsnote.newWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RefererActivityTest {

    /** The pay page leaving for the payment app opens RefererActivity in newWebview's place; two seconds
     * later it asks, and the answer refreshes the profile from notes.example, sets result 1 and
     * finishes, with the level still unpaid. */
    @Test
    public void paymentReturnRefreshesTheProfile() throws Exception {
        Net.signIn("payer@x.y", "");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), newWebview.class)
                .putExtra("url", "https://app.example/pay/x").putExtra("type", "1");
        // type "1" marks a pay page, the only case in which external addresses leave the WebView.
        newWebview web = Robolectric.buildActivity(newWebview.class, page).setup().get();
        WebView view = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // An https address returns false and stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://app.example/help/"));
        // A non-http address is taken over: it returns true and finishes the page.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?order=x"));
        assertTrue(web.isFinishing());
        ShadowActivity shadowWeb = shadowOf(web);
        // getNextStartedActivity takes the most recent start first, so RefererActivity comes
        // before the outside address even though it was started second.
        Intent referer = shadowWeb.getNextStartedActivity();
        assertEquals("weixin://wap/pay?order=x", shadowWeb.getNextStartedActivity().getDataString());
        // The forward flag must be set so RefererActivity's result goes to the pay page's caller.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, referer.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        RefererActivity activity = Robolectric.buildActivity(RefererActivity.class, referer).setup().get();
        // No question is shown straight after start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Moving the looper clock two seconds runs the delayed question.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请确认支付是否已完成？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming starts a profile refresh; the screen finishes once it completes.
        Net.until(activity::isFinishing);
        // Result code 1 is the code MainActivity treats as a possible profile change.
        assertEquals(1, shadowOf(activity).getResultCode());
        SharedPreferences user = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals("nick-payer@x.y", user.getString("nick", ""));
        // The refresh caches the server's level, which is still 0 since nothing was paid.
        assertEquals(0, user.getInt("level", -1));
    }
}
