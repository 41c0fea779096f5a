/*
 * Gives every screen a shared mContext field and a toast helper; the toast uses the application
 * context, so it works before mContext is set.
 */
package com.draverel.seedsnote.Base;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. Subclasses set mContext in onCreate.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    public void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
