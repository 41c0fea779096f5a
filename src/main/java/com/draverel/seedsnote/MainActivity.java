/*
 * Builds the nine-row settings list and sends taps to four screens or four help pages. The screens
 * are opened for a result with the row position as request code. onCreate first applies the saved
 * night mode, then caches a non-empty "token" extra, then fills the rows. The list and adapter
 * stay in fields so onActivityResult can rewrite row 0's tier text and redraw. A JSON review
 * passed with flag "review" is shown in a dialog after the list is set up.
 */
package com.draverel.seedsnote;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import com.draverel.seedsnote.Base.BaseActivity;
import com.draverel.seedsnote.Main.View.CustomActionBar;
import com.draverel.seedsnote.Setting.ApiActivity;
import com.draverel.seedsnote.Setting.DarkActivity;
import com.draverel.seedsnote.Setting.InviteActivity;
import com.draverel.seedsnote.Setting.ListAdapter;
import com.draverel.seedsnote.Setting.MemberActivity;
import com.draverel.seedsnote.Setting.Model.ListDataBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Start screen: the settings list. It stores the "token" it is started with as "userToken", applies
 * the saved appearance and shows a review handed over by the widget.
 */
public class MainActivity extends BaseActivity {
    /**
     * Rows in the order the adapter's positions fix; rows 0 to 3 open SCREENS, 4 to 7 open
     * HELP_PAGES in newWebview.
     */
    private static final String[] TITLES = {"会员服务", "邀请好友", "外观与语言", "API", "微信收藏",
            "意见反馈", "官方网站", "共创计划", "版本"};
    /**
     * Its length, 4, is also the boundary between screen rows and help rows in the click handler.
     */
    private static final Class<?>[] SCREENS = {MemberActivity.class, InviteActivity.class,
            DarkActivity.class, ApiActivity.class};
    private static final String[] HELP_PAGES = {"wechat-collect", "feedback", "about", "co-create"};

    private final List<ListDataBean> list = new ArrayList<>();
    private ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The values DarkActivity saves: 0 follows the system, 1 is light, 2 is dark.
        int appearance = getSharedPreferences("app", MODE_PRIVATE).getInt("appearance", 0);
        // Any stored value other than 1 or 2, including the missing-key default 0, falls through
        // to following the system.
        AppCompatDelegate.setDefaultNightMode(appearance == 1 ? AppCompatDelegate.MODE_NIGHT_NO
                : appearance == 2 ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The mode is set before super.onCreate so this screen is first inflated with it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CustomActionBar bar = findViewById(R.id.actionbar_1);
        bar.setStyle("设置");
        // Set only after the bar is found; the click handler below reads mContext, and taps can
        // only arrive after onCreate has finished.
        mContext = this;

        Intent intent = getIntent();
        String token = intent.getStringExtra("token");
        // A null or empty token leaves any earlier "userToken" in place. The value is stored as
        // given, so quotes in it are kept.
        if (token != null && !token.isEmpty()) {
            getSharedPreferences("user", MODE_PRIVATE).edit().putString("userToken", token).apply();
        }

        for (String title : TITLES) {
            list.add(new ListDataBean(title));
        }
        // Row 0 is the member row; its right-side text is the tier name from the cached level.
        list.get(0).leverText = levelText();
        try {
            // Row 8 shows the installed versionName; if the lookup fails, it keeps the empty
            // default.
            list.get(8).versionText = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        adapter = new ListAdapter(this, list);
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position doubles as the request code, so MemberActivity is started with request
            // 0, the code onActivityResult checks.
            if (position < SCREENS.length) {
                startActivityForResult(new Intent(mContext, SCREENS[position]), position);
            } else if (position < 8) {
                Intent web = new Intent(mContext, newWebview.class);
                // The page name is put between the help base address and a trailing slash.
                web.putExtra("url", "https://app.example/help/" + HELP_PAGES[position - 4] + "/");
                startActivity(web);
            }
        });

        String review = intent.getStringExtra("review");
        // Both conditions are needed: flag must equal "review", and the review text must be
        // non-empty.
        if ("review".equals(intent.getStringExtra("flag")) && review != null && !review.isEmpty()) {
            showReview(review);
        }
    }

    /**
     * The cached "level": 0 none, 1 Pro, 2 and 3 Pilot.
     */
    private String levelText() {
        int level = getSharedPreferences("user", MODE_PRIVATE).getInt("level", 0);
        // For example, level 3 gives "Pilot", level 1 gives "Pro", and 0 or any unknown value
        // gives an empty string.
        return level == 1 ? "Pro" : level == 2 || level == 3 ? "Pilot" : "";
    }

    /**
     * MemberActivity returns result 1 after the profile may have changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is row 0, MemberActivity. Other screens and other result codes leave the list
        // alone.
        if (requestCode == 0 && resultCode == 1) {
            list.get(0).leverText = levelText();
            // The row bean is changed in place, so the adapter only has to redraw.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The widget's review: a JSON text with date, title, url and content.
     */
    private void showReview(String review) {
        try {
            // Text that is not a JSON object throws here and is only logged, so no dialog appears.
            // A missing key gives an empty string through optString.
            JSONObject json = new JSONObject(review);
            // The message is the date, a blank line, then the content.
            new AlertDialog.Builder(this)
                    .setTitle(json.optString("title"))
                    .setMessage(json.optString("date") + "\n\n" + json.optString("content"))
                    .setPositiveButton("确定", null)
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
