/*
 * Displays a web page whose address arrives in the "webViewUrl" extra, with JavaScript enabled and
 * links opening in the same view. Back first walks the page history and only then leaves, and the
 * WebView is destroyed along with the activity.
 */
package com.melvolor.watershopclient.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.melvolor.watershopclient.R;

/**
 * 网页展示（首页banner等），地址由extra "webViewUrl"传入
 */
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llClose;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);
        llClose.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        //在当前WebView中打开链接
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("webViewUrl");
        // A missing or empty address loads nothing and leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_close:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through earlier pages first; only at the first page does it close the
        // activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy() so its resources are released while
        // the activity is still intact.
        mWebView.destroy();
        super.onDestroy();
    }
}
