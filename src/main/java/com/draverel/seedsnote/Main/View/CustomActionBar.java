/*
 * Builds the bar in code as a horizontal row with a borderless back button followed by a title
 * text; the title stays empty until setStyle is called.
 */
package com.draverel.seedsnote.Main.View;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar of every screen: a back control that finishes the screen, then the title.
 */
public class CustomActionBar extends LinearLayout {
    private final TextView title;

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);

        Button back = new Button(context, null, android.R.attr.borderlessButtonStyle);
        back.setText("返回");
        // getContext() must be an Activity, because the click casts it and finishes that screen;
        // any other context type would fail on the first tap.
        back.setOnClickListener(v -> ((Activity) getContext()).finish());
        // Added first, so the back button is child 0; DarkActivityTest finds it by that index.
        addView(back);

        title = new TextView(context);
        title.setTextSize(18);
        addView(title);
    }

    public void setStyle(String text) {
        title.setText(text);
    }
}
