package br.com.selrelor.controller.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.BaseActivity;

/**
 * Shows the page at EXTRA_URL (the BIM model viewer) over the screen that opened it.
 */
public class WebActivity extends BaseActivity {

    public static final String EXTRA_URL = "EXTRA_URL";

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        webView = findViewById(R.id.web_webview);
        // The viewer is a script page, and its links stay in this screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra(EXTRA_URL);

        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        }

        else {
            super.onBackPressed();
        }
    }

}
