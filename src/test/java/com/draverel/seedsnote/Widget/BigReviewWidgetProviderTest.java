package com.draverel.seedsnote.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.draverel.seedsnote.Net;
import com.draverel.seedsnote.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BigReviewWidgetProviderTest {

    /** Adding the widget toasts, and its update turns the caller's own page from ai-review into the
     * saved review: title, first row, bullets, date and period. */
    @Test
    public void updateShowsTheCallersPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Net.signIn("widget@x.y", "");
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(BigReviewWidgetProvider.class, R.layout.layout_big_review);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Net.until(() -> !user.getString("bigWidgetUrlString", "").isEmpty());
        JSONObject review = new JSONObject(user.getString("bigWidgetUrlString", ""));
        assertEquals("nick-widget@x.y的第一页", review.getString("title"));
        assertTrue(review.getString("content").matches("你好，nick-widget@x.y\n • 注册于 \\d{4}-\\d{2}-\\d{2}"));
        assertTrue(review.getString("date").matches("\\d{4}\\.\\d{2}\\.\\d{2}  记于(清晨|早间|午后|夜晚|深夜)"));
    }
}
