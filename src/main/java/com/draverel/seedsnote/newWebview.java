/*
 * Loads the "url" extra in a WebView with JavaScript on. When "type" is "1", a non-http address is
 * handed to the system, and this screen is replaced by RefererActivity. That activity takes over
 * this screen's pending result.
 */
package com.draverel.seedsnote;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draverel.seedsnote.Base.BaseActivity;
import com.draverel.seedsnote.Main.View.CustomActionBar;
import com.draverel.seedsnote.Setting.RefererActivity;

/**
 * Shows the web page named by the "url" extra.
 */
public class newWebview extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        CustomActionBar bar = findViewById(R.id.actionbar_1);
        bar.setStyle("Seeds");
        mContext = this;

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            /**
             * With "type" 1 (the payment page) a non-http(s) address is the payment app: the system
             * opens it, and RefererActivity, which takes over this screen's caller, asks whether
             * the payment went through.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other type, and any address starting with "http" (which also covers https),
                // stays inside the WebView.
                if (!"1".equals(getIntent().getStringExtra("type")) || url.startsWith("http")) {
                    return false;
                }
                // The outside app is opened first; RefererActivity is started after it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // FORWARD_RESULT passes this screen's result target on, so RefererActivity's
                // result reaches whoever started the pay page for a result.
                startActivity(new Intent(mContext, RefererActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                // Finishing is needed for the forwarded result to reach the caller, and it keeps
                // the pay page out of the back stack.
                finish();
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
