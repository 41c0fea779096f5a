/*
 * Drives BigReviewWidgetProvider through Robolectric's app-widget shadow. One test adds a widget
 * for a signed-in user, waits until a review JSON appears in the "user" preferences under
 * bigWidgetUrlString, and checks its title, content and date. The other seeds that same key,
 * clicks the widget and follows the click into MainActivity's intent, its dialog and the "app"
 * preferences. That saved review string is the state both tests share with the code under test.
 */
package com.draverel.seedsnote.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.draverel.seedsnote.MainActivity;
import com.draverel.seedsnote.Net;
import com.draverel.seedsnote.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BigReviewWidgetProviderTest {

    /** Adding the widget toasts, and its update turns the caller's own page from ai-review into the
     * saved review: title with a quote in it, first row, bullets, and the UTC time's local date and
     * period. */
    @Test
    public void updateShowsTheCallersPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The default zone is set to Asia/Shanghai so the widget formats the UTC creation time in
        // a known zone; the old default is kept to be put back.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // The token returned here is later handed to StandIn.user to read back the account's
        // createdAt.
        String token = Net.signIn("o'widget@x.y", "");
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(BigReviewWidgetProvider.class, R.layout.layout_big_review);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Reads nothing until the key holds a value, since an empty string would not parse as a
        // JSON object.
        Net.until(() -> !user.getString("bigWidgetUrlString", "").isEmpty());
        JSONObject review = new JSONObject(user.getString("bigWidgetUrlString", ""));
        // The default can be restored here because the expected date below names Asia/Shanghai
        // explicitly.
        TimeZone.setDefault(saved);
        assertEquals("nick-o'widget@x.y的第一页", review.getString("title"));
        // Rows of the page come out as lines, later ones prefixed with a bullet; the date after
        // 注册于 is matched only by shape because it depends on when the account was made.
        assertTrue(review.getString("content").matches("你好，nick-o'widget@x.y\n • 注册于 \\d{4}-\\d{2}-\\d{2}"));
        ZonedDateTime at = Instant.parse(StandIn.user(token).createdAt).atZone(ZoneId.of("Asia/Shanghai"));
        int hour = at.getHour();
        // The creation hour in Shanghai picks one of five bands: 07:30 gives 清晨, 13:00 gives 午后,
        // 23:00 and 02:00 both give 深夜.
        String period = hour >= 4 && hour < 9 ? "清晨" : hour >= 9 && hour < 12 ? "早间"
                : hour >= 12 && hour < 18 ? "午后" : hour >= 18 && hour < 22 ? "夜晚" : "深夜";
        // Shanghai is UTC+8, so a creation at 05:00 UTC is 13:00 local and the date ends with two
        // spaces, 记于 and 午后.
        assertEquals(at.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")) + "  记于" + period, review.getString("date"));
    }

    /** A tap opens MainActivity with the saved review, which shows it in a dialog, and hands the review
     * to MyBroadcastReceiver, which stores it. */
    @Test
    public void tapOpensTheReview() {
        Application context = RuntimeEnvironment.getApplication();
        // The dialog text asserted at the end is built from these fields, so changing one field
        // means changing that assertion too.
        String review = "{'date':'2026.12.15  记于清晨','title':'T','url':'p1','content':'你好\n • b'}";
        // commit() writes synchronously, so the review is in place before the widget is created.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("bigWidgetUrlString", review).commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // createWidget answers the new widget's id, and the click goes to the view the shadow
        // holds for that id.
        widgets.getViewFor(widgets.createWidget(BigReviewWidgetProvider.class, R.layout.layout_big_review)).performClick();
        // Idling the main looper delivers what the click sent, including the broadcast that writes
        // the "app" preferences checked below.
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(review, main.getStringExtra("review"));
        SharedPreferences app = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        assertEquals(1, app.getInt("isShowReview", 0));
        assertEquals(review, app.getString("review", ""));

        // MainActivity is started with the exact intent the click produced, so the dialog is built
        // from its review extra.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T", shadowOf(dialog).getTitle().toString());
        // The message is the date, a blank line, then the content with its own newline kept.
        assertEquals("2026.12.15  记于清晨\n\n你好\n • b", shadowOf(dialog).getMessage().toString());
    }
}
