/*
 * Records widget events in the app preferences for the main app to pick up later. A flag of widget
 * sets isShowNewCard to 1. A flag of review with non-empty JSON sets isShowReview to 1 and stores
 * the JSON under review; any other or missing flag does nothing.
 */
package com.draverel.seedsnote.Widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class MyBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "MyBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("flag");// 获取消息内容
        if (action != null && action.equals("widget")) {
            saveIntAppInfo(context, "isShowNewCard", 1);
        } else if (action != null && action.equals("review")) {
            String reviewJSON = intent.getStringExtra("review");// 获取消息内容

            if (reviewJSON.isEmpty()) {
                return;
            }

            // Each value goes through its own editor and apply, so the two writes are not one
            // atomic commit.
            saveIntAppInfo(context, "isShowReview", 1);

            saveStringAppInfo(context, "review", reviewJSON);
        }
    }

    private void saveStringAppInfo(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void saveIntAppInfo(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
