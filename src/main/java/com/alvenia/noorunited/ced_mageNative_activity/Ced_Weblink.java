package com.alvenia.noorunited.ced_mageNative_activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;

/**
 * Shows the page in the "link" extra (a static page, or the knet payment page). The page can call
 * Ced_WebAppInterface as window.Android.
 */
public class Ced_Weblink extends Ced_NavigationActivity {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_weblink, contentFrameLayout, true);
        showbackbutton();
        WebView webView = findViewById(R.id.weblink);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Ced_WebAppInterface(this), "Android");
        // Links and redirects stay in this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
