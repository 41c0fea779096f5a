/*
 * Drives a home-screen widget that shows one randomly chosen review entry from a network endpoint
 * and opens the app when tapped. onUpdate wires the tap to a broadcast back to this provider and
 * then calls getAIReview. Its HTTP callback picks an entry and builds its title, date, period and
 * text. It stores them as JSON under bigWidgetUrlString in the user preferences and redraws every
 * instance. onReceive handles the tap by forwarding that JSON both to MainActivity and to
 * MyBroadcastReceiver; the stored preference entry is what links the two paths, since the
 * in-memory field does not outlive the receiver object.
 */
package com.draverel.seedsnote.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.draverel.seedsnote.R;
import com.draverel.seedsnote.Utils.HttpUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组件：大方形
 * */
public class BigReviewWidgetProvider extends AppWidgetProvider {

    //一个Action唯一标识
    private static final String CLICK_ACTION = "com.draverel.widgetapp.bigreview.CLICK";
    /**
     * Keeps its value only within this object; when the token is empty, a fresh instance sends an
     * empty Authorization header.
     */
    String authHeader = "";
    /**
     * Filled by the network callback; onReceive falls back to the stored copy when it is empty.
     */
    String widgetUrlString = "";
    /**
     * Runs when the first instance of this widget is added, not for each later one.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        //循环更新每个小部件
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.layout_big_review);
            //创建Intent
            Intent  intent = new Intent();
            //用setClass()指定具体启动的组件
            intent.setClass(context, BigReviewWidgetProvider.class);
            // The action lets onReceive tell taps apart from the system's widget broadcasts, which
            // also arrive there.
            intent.setAction(CLICK_ACTION);
            //创建PendingIntent
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.big_btn, pIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        // Called once after the loop, not per widget: the response is applied to every instance
        // through the provider's ComponentName.
        getAIReview(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive routes the system widget broadcasts to onUpdate, onDeleted and the rest;
        // a tap broadcast passes through it and is handled below.
        super.onReceive(context, intent);
        if (intent.getAction().equals(CLICK_ACTION)) {
            Intent mainIntent = new Intent();
            mainIntent.putExtra("flag", "review");
            // A manifest receiver normally gets a new object per broadcast, so the field is
            // usually empty here and the copy saved by the callback is read instead; that is still
            // empty if no fetch has succeeded yet.
            if (widgetUrlString.isEmpty()) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("user",
                        Context.MODE_PRIVATE);
                widgetUrlString = sharedPreferences.getString("bigWidgetUrlString",
                        "");
            }
            mainIntent.putExtra("review",widgetUrlString);
            mainIntent.setComponent(new ComponentName("com.draverel.seedsnote",
                    "com.draverel.seedsnote.MainActivity"));
            // NEW_TASK is needed because the start comes from a receiver context, not an activity.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(mainIntent);

            // The same flag and JSON go to MyBroadcastReceiver by explicit component, which stores
            // them in the app preferences.
            Intent receiverIntent = new Intent("com.draverel.seedsnote.MY_BROADCAST");
            receiverIntent.putExtra("flag", "review");
            receiverIntent.putExtra("review", widgetUrlString);
            receiverIntent.setComponent(new ComponentName("com.draverel.seedsnote", "com.draverel.seedsnote.Widget.MyBroadcastReceiver"));
            context.sendBroadcast(receiverIntent);
        }
    }

    /**
     * 每日回顾AI接口
     */
    private void getAIReview(Context context) {
        // Parameters and header come from the user preferences; repoId falls back to an empty
        // string when absent.
        Map<String, String> params = new HashMap<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        String userTokenS = sharedPreferences.getString("userToken",
                "");

        params.put("repoId", sharedPreferences.getString(
                "repoId", ""));

        if (!userTokenS.isEmpty()) {
            // stringReplace strips every double quote, so a token stored as "abc" yields Bearer
            // abc.
            authHeader = "Bearer " + stringReplace(userTokenS);
        }

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", authHeader);
        // On failure nothing is drawn, so every instance keeps its previous content.
        HttpUtil.sendOKHttpRequest(context,"/v2/widget/ai-review", header, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the text is kept for both logging and
                // parsing.
                String responseText = response.body().string();

                Log.e("response", "--------->>"+responseText);

                try {
                    JSONObject info = new JSONObject(responseText);
                    // A code other than 0, an empty data array, an empty blocks array or an empty
                    // createdAt stops the callback without touching the widget; a missing key
                    // throws JSONException, caught at the end, with the same result.
                    int code = info.getInt("code");
                    if (code != 0){
                        return;
                    }
                    JSONArray jsonData = info.getJSONArray("data");

                    if (jsonData.length() <= 0) {
                        return;
                    }

                    int iRows = jsonData.length()-1;
                    Random rand = new Random();
                    // nextInt(iRows + 1) yields 0..iRows. With 3 items the index is 0, 1 or 2.
                    int iGRand = rand.nextInt(iRows + 1);

                    JSONObject objPage = jsonData.getJSONObject(iGRand);

                    // A type of page gives an empty fallback title; any other type falls back to
                    // 画布.
                    String reviewTypeS = objPage.getString("type");
                    if ("page".equals(reviewTypeS)){
                        //page
                        reviewTypeS = "";
                    }else{
                        //canvas
                        reviewTypeS = "画布";
                    }

                    String title = reviewTypeS;
                    JSONArray jsonarryContent = objPage.getJSONArray("content");
                    // Only row 0 of content is read: its first cell, if present, replaces the
                    // fallback title.
                    if (jsonarryContent.length()>0){
                        for (int iRow = 0; iRow < jsonarryContent.length(); iRow++) {
                            if (iRow == 0){
                                JSONArray jsonarryColumn = jsonarryContent.getJSONArray(iRow);
                                if (jsonarryColumn.length() > 0) {
                                    title = jsonarryColumn.getString(0);
                                }
                            }
                        }
                    }

                    String pageId = objPage.getString("pageId");
                    JSONArray jsonArrBlock = objPage.getJSONArray("blocks");
                    if (jsonArrBlock.length() <= 0) {
                        return;
                    }

                    // Only the first block supplies the timestamp and the text.
                    JSONObject objBlock = jsonArrBlock.getJSONObject(0);

                    String sCreatedAt = objBlock.getString("createdAt");

                    String currentTime = "";
                    String currentPeriod = "";
                    String reviewDate = "";

                    // 'Z' is matched as a literal, so the parser is set to UTC; the date and
                    // period below are then shown in the device's time zone.
                    String pattern1 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern1);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date d1;

                    if (sCreatedAt.isEmpty()) {
                        return;
                    }
                    try {
                        // Parsed in UTC, then formatted in the device zone; the format-and-parse
                        // through sdf2 keeps the instant but drops the milliseconds.
                        d1 = sdf.parse(sCreatedAt);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        Date ParseDate = sdf2.parse(sdf2.format(d1));

                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
                        currentTime = sdf1.format(ParseDate);   //本地时间

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(ParseDate);
                        // Hours 4 to 8 give 清晨, 9 to 11 give 早间, 12 to 17 give 午后 and 18 to 21
                        // give 夜晚, and 22 to 3 fall through to 深夜; for example 21 gives 夜晚 and 3
                        // gives 深夜.
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        if (hour >= 4 && hour < 9) {
                            currentPeriod = "清晨";
                        } else if (hour >= 9 && hour < 12) {
                            currentPeriod =  "早间";
                        } else if (hour >= 12 && hour < 18) {
                            currentPeriod =  "午后";
                        } else if (hour >= 18 && hour < 22) {
                            currentPeriod =  "夜晚";
                        } else {
                            currentPeriod =  "深夜";
                        }
                        reviewDate = currentTime + "  记于" + currentPeriod;
                    } catch (ParseException ex) {
                        // On a parse failure the date and period stay empty, and the widget is
                        // still updated with those blank values.
                        ex.printStackTrace();
                    }

                    {
                        JSONArray jsonarrContent = objBlock.getJSONArray("content");
                        int contentRows = jsonarrContent.length();
                        // This default text stays as the first line unless row 0 has a first cell.
                        String review = "过一个平凡无趣的人生实在太容易了，你可以不读书，不冒险，不运动，不写作，不外出，不折腾。但是，人生最后悔的事情就是：我本可以。";
                        if ( contentRows > 0) {
                            //记录行
                            for (int iRow = 0; iRow < jsonarrContent.length(); iRow++) {
                                if (iRow == 0){
                                    JSONArray jsonarryColumn = jsonarrContent.getJSONArray(iRow);
                                    if (jsonarryColumn.length() > 0) {
                                        review = jsonarryColumn.getString(0);
                                    }
                                }else{
                                    JSONArray jsonarryColumn = jsonarrContent.getJSONArray(iRow);
                                    if (jsonarryColumn.length() > 0) {
                                        // Each later row with a first cell appends a new line of
                                        // space, bullet, space and that cell; rows holding A, B
                                        // and C give A followed by the lines • B and • C.
                                        String sTitle = " •" +" "+jsonarryColumn.getString(0);
                                        review += "\n" +sTitle;
                                    }

                                }

                            }
                        }

                        // Saved so a later onReceive on a fresh instance can read it. The url key
                        // carries pageId; JSONObject quotes any quote character in the texts.
                        widgetUrlString = new JSONObject().put("date", reviewDate).put("title", title).put("url", pageId).put("content", review).toString();
                        saveUserInfo(context, "bigWidgetUrlString", widgetUrlString);

                        RemoteViews views = new RemoteViews(context.getPackageName(),
                                R.layout.layout_big_review);
                        // This label puts 记于 before the date, while the stored JSON puts 记于 after
                        // it, joined to the period.
                        views.setTextViewText(R.id.reviewTime, "记于 "+currentTime +" "+currentPeriod);
                        views.setTextViewText(R.id.review, review);

                        //获取每日日期相关信息
                        Date date = new Date();
                        // The large day and month show today's device date, not the entry's date.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        int year = cal.get(Calendar.YEAR);
                        int day = cal.get(Calendar.DAY_OF_MONTH);

                        String pattern = "MMM";
                        // Locale.ENGLISH keeps the three-letter month abbreviation in English
                        // whatever the device language.
                        SimpleDateFormat month = new SimpleDateFormat(pattern, Locale.ENGLISH);
                        String monthText = month.format(date);
                        String dayStr= day+"";
                        // Days below 10 get a leading zero, so 7 shows as 07.
                        if (day < 10) {
                            dayStr = "0" + day;
                        }
                        monthText = monthText + "  " + year;

                        views.setTextViewText(R.id.day, dayStr);
                        views.setTextViewText(R.id.month, monthText);


                        //创建Intent
                        Intent  intent1 = new Intent();
                        //用setClass()指定具体启动的组件
                        intent1.setClass(context, BigReviewWidgetProvider.class);
                        // The tap intent is set again because this RemoteViews replaces the whole
                        // layout, and without it the button would lose its click action.
                        intent1.setAction(CLICK_ACTION);
                        //创建PendingIntent
                        PendingIntent  pIntent = PendingIntent.getBroadcast(context, 0,
                                intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        views.setOnClickPendingIntent(R.id.big_btn, pIntent);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        ComponentName componentName = new ComponentName(context, BigReviewWidgetProvider.class);
                        // Updating by ComponentName redraws every instance of this provider at
                        // once.
                        appWidgetManager.updateAppWidget(componentName, views);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 字符处理：去掉双引号
     */
    public static String stringReplace(String str){
        // Removes every double-quote character; a string without any is returned unchanged.
        if(str.contains("\"")){
            str = str.replace("\"","");
        }
        return str;
    }

    private void saveUserInfo(Context context, String key, String value) {
        // apply writes asynchronously, so the value may not be on disk when the call returns,
        // though later reads in this process already see it.
        SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();

        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * The saved bigWidgetUrlString stays in the user preferences after the last instance is
     * removed.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }
}
