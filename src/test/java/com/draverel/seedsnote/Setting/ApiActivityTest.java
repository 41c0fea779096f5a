/*
 * Robolectric test of ApiActivity against StandIn. It checks the reset, copy and help controls,
 * and it checks that a reset refused by the server keeps the token already shown.
 */
package com.draverel.seedsnote.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.draverel.seedsnote.Net;
import com.draverel.seedsnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ApiActivityTest {

    /**
     * The reset only runs after the confirmation dialog's positive button is tapped.
     */
    private void confirmReset(ApiActivity activity) {
        activity.findViewById(R.id.reset_api_btn).performClick();
        // getLatestAlertDialog is the dialog the reset tap just opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A confirmed reset shows and caches the stand-in's new token, which copy puts on the clipboard;
     * a token the server refuses shows the failure toast. */
    @Test
    public void resetShowsAndCachesANewToken() throws Exception {
        String token = Net.signIn("api@x.y", "");
        String old = StandIn.user(token).apiToken;
        ApiActivity activity = Robolectric.buildActivity(ApiActivity.class).setup().get();
        TextView apiText = activity.findViewById(R.id.api_text);
        confirmReset(activity);
        // Waiting for non-empty text relies on the text starting empty, with nothing cached for
        // this fresh user.
        Net.until(() -> apiText.getText().length() > 0);
        String fresh = StandIn.user(token).apiToken;
        // StandIn must have issued a new API token, not returned the old one.
        assertNotEquals(old, fresh);
        assertEquals(fresh, apiText.getText().toString());
        SharedPreferences user = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The new token is cached under the "apiUrl" key.
        assertEquals(fresh, user.getString("apiUrl", ""));

        activity.findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(fresh, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.imageButton).performClick();
        // The help button opens the advanced API help page.
        assertEquals("https://app.example/help/advanced/api/", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // A token the server does not know makes the next reset fail.
        user.edit().putString("userToken", "unknown").commit();
        confirmReset(activity);
        Net.until(() -> "重置失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the text still shows the last good token.
        assertEquals(fresh, apiText.getText().toString());
    }
}
