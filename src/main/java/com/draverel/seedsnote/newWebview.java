package com.draverel.seedsnote;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draverel.seedsnote.Base.BaseActivity;
import com.draverel.seedsnote.Main.View.CustomActionBar;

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
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
