/*
 * Lets the user choose between following the system theme, forcing light or forcing dark, and
 * saves the choice as an int under "appearance" in the "app" preferences: 0 for system, 1 for
 * light, 2 for dark. initViews reads that value to mark the selected circle. Each option and its
 * circle share one handler, which saves the value, updates the circles, sets AppCompat's default
 * night mode and recreates the activity so the new theme takes effect.
 */
package com.draverel.seedsnote.Setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDelegate;

import com.draverel.seedsnote.Base.BaseActivity;
import com.draverel.seedsnote.Main.View.CustomActionBar;
import com.draverel.seedsnote.R;

public class DarkActivity extends BaseActivity {
    /**
     * Masks uiMode down to its night bits, so only UI_MODE_NIGHT_YES gives true; NO and UNDEFINED
     * give false.
     */
    public static boolean isDarkTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Three option buttons and their selection circles; each button and its circle call the same
     * handler.
     */
    private ImageButton system, light, dark,
            systemCir, lightCir, darkCir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dark);
        CustomActionBar bar = findViewById(R.id.actionbar_1);
        bar.setStyle("外观与语言");
        mContext = this;
        initViews();
    }

    private void initViews() {
        system = findViewById(R.id.system);
        systemCir = findViewById(R.id.systemCir);
        light = findViewById(R.id.light);
        lightCir = findViewById(R.id.lightCir);
        dark = findViewById(R.id.dark);
        darkCir = findViewById(R.id.darkCir);

        SharedPreferences mysharePreferences = getSharedPreferences("app", MODE_PRIVATE);
        // A missing key defaults to 0, follow system. A value outside 0 to 2 matches no branch and
        // leaves the circles as the layout draws them.
        int appearance = mysharePreferences.getInt("appearance", 0);

        if (appearance == 0) {
            systemCir.setImageResource(R.drawable.icon_circle_sel);
            lightCir.setImageResource(R.drawable.icon_circle_unsel);
            darkCir.setImageResource(R.drawable.icon_circle_unsel);
        } else if (appearance == 1) {
            systemCir.setImageResource(R.drawable.icon_circle_unsel);
            lightCir.setImageResource(R.drawable.icon_circle_sel);
            darkCir.setImageResource(R.drawable.icon_circle_unsel);
        } else if (appearance == 2) {
            systemCir.setImageResource(R.drawable.icon_circle_unsel);
            lightCir.setImageResource(R.drawable.icon_circle_unsel);
            darkCir.setImageResource(R.drawable.icon_circle_sel);
        }

        system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                system();
            }
        });

        systemCir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                system();
            }
        });

        light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light();
            }
        });

        lightCir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light();
            }
        });

        dark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dark();
            }
        });

        darkCir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dark();
            }
        });
    }

    private void system() {
        // The value is saved before recreate, so the rebuilt activity reads this choice in
        // initViews.
        saveIntAppInfo("appearance", 0);
        systemCir.setImageResource(R.drawable.icon_circle_sel);
        lightCir.setImageResource(R.drawable.icon_circle_unsel);
        darkCir.setImageResource(R.drawable.icon_circle_unsel);
        // setDefaultNightMode applies app-wide. recreate rebuilds this screen under the new mode,
        // and initViews redraws the circles from the saved value.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        recreate();
    }

    private void light() {
        saveIntAppInfo("appearance", 1);
        systemCir.setImageResource(R.drawable.icon_circle_unsel);
        lightCir.setImageResource(R.drawable.icon_circle_sel);
        darkCir.setImageResource(R.drawable.icon_circle_unsel);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        recreate();
    }

    private void dark() {
        saveIntAppInfo("appearance", 2);
        systemCir.setImageResource(R.drawable.icon_circle_unsel);
        lightCir.setImageResource(R.drawable.icon_circle_unsel);
        darkCir.setImageResource(R.drawable.icon_circle_sel);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        recreate();
    }

    private void saveIntAppInfo(String key, int value) {
        SharedPreferences mysharePreferences = getSharedPreferences("app", MODE_PRIVATE);
        SharedPreferences.Editor editor = mysharePreferences.edit();
        editor.putInt(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the recreated activity already sees the new value.
        editor.apply();
    }
}
