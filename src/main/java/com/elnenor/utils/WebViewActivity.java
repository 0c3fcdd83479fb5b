/*
 * Activity that shows one web page in a WebView under a title bar, driven by intent extras.
 * onCreate finds the views, wires the back button and configures the WebView and its clients; only
 * then does it read the intent and load the URL. A loading overlay appears at each page start and
 * fades out when the page finishes. Page titles replace the bar text when requested, and downloads
 * go to an external browser.
 */
package com.elnenor.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elnenor.camera21lite.R;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    View titleBar;
    TextView titleView;
    ImageView backButton;
    WebView webView;
    DefaultLoadingView loadingView;


    private void setListeners() {
        backButton.setOnClickListener(this);
    }

    private void findViews() {
        titleBar = findViewById(R.id.titleBar);
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.ic_back);
        webView = findViewById(R.id.wvMainContent);
        loadingView = findViewById(R.id.rlLoading);
        // Style 1 gives the light-gray background with the album icon.
        loadingView.setLoadingStyle(1);
    }


    /**
     * Set from the loadtitle extra; when true, titles received from pages overwrite the title
     * text.
     */
    boolean loadTitle;


    @Override
    public void onBackPressed() {
        // System back steps through page history first and leaves the activity only when no
        // history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The on-screen back button closes the activity at once, unlike system back.
        if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaUtils.updateDensity(this);
        setContentView(R.layout.activity_webview_main);
        // findViews must run first because the later steps use its view fields. handleIntent comes
        // last so the settings and clients are in place before loadUrl.
        findViews();
        setListeners();
        initWebView();
        //处理intent
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Extras are loadtitle (boolean), title (initial bar text) and loadUrl. An empty title
            // or URL is skipped, leaving the layout's text or an empty WebView.
            loadTitle = intent.getBooleanExtra("loadtitle", false);
            String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            String loadUrl = intent.getStringExtra("loadUrl");
            if (!TextUtils.isEmpty(loadUrl)) {
                webView.loadUrl(loadUrl);
            }
        }

    }

    private void initWebView() {
        titleBar.setBackgroundColor(Color.WHITE);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSaveFormData(true);
        // A wide viewport with overview mode lays the page out at its declared width and fits it
        // to the screen; text zoom is fixed at 100 percent.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Consuming long presses turns off the WebView's default long-press handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        JsBridge jsBridge = new JsBridge();
        //返回一个 js对象 传给js调用
        webView.addJavascriptInterface(jsBridge, "clickOnAndroid");
        // Every page start shows the overlay and every finish fades it out, so each navigation
        // repeats the cycle.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (loadTitle) {
                    titleView.setText(title);
                }
            }
        });
        // Downloads are not handled here; the URL is passed to MediaUtils.openUrlInBrowser.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            MediaUtils.openUrlInBrowser(this, url);
        });
    }


    private void hideLoading() {
        loadingView.hide();
    }

    private void showLoading() {
        loadingView.show();
    }


    /**
     * Static, so the bridge holds no reference to the activity.
     */
    private static class JsBridge {

        private ClickCallback clickCallback;

        @Deprecated
        JsBridge() {
        }

        @JavascriptInterface
        public void clickWeb(String type) {
            if (clickCallback != null) {
                clickCallback.onClicked(Integer.valueOf(type));
            }
        }

        public interface ClickCallback {
            void onClicked(int type);
        }
    }
}
