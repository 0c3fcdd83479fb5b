/*
 * Shows a full-screen web page for a shape type inside a slide page and returns to the crop site
 * on back. SetData reads the shape key, resolves the address through getPageUrl and then calls
 * initViews, which builds a top progress bar, a back button and a container holding a spinner, an
 * error panel and a hidden WebView, then starts the load. Progress updates hide the bar at 100 and
 * reveal the WebView 500 ms later, unless a main-frame error has cleared showPage and shown the
 * error panel; tapping reload sets showPage again and reloads. onClose removes and destroys the
 * WebView, so the views from initViews must exist before it runs.
 */
package com.elnenor.edit.facecache;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.edit.page.CropSite;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.TouchScaleListener;
import app.slide.SlidePage;
import app.storage.AppPreferences;
import app.theme.ThemeColors;

import java.util.HashMap;

public class WebPageView extends SlidePage
{
    /**
     * Holds the site passed to the constructor; a site that is not a CropSite fails the cast
     * there.
     */
    private CropSite pageSite;
    private Context context;
    private WebView webView;
    private RelativeLayout container;
    /**
     * When true, onInterceptTouchEvent takes every touch away from the children.
     */
    private boolean blockTouch;
    private String url;
    private ShareManager shareHelper;
    /**
     * Cleared by a main-frame load error and set again on reload; it decides whether reaching
     * progress 100 reveals the page.
     */
    private boolean showPage = true;
    private TextView reloadText;
    private LinearLayout errorLayout;
    private String shapeParam;

    private ImageView loadingIcon;
    /**
     * Created lazily when the spinner is shown and set to null when it is hidden, so each show
     * starts a fresh animator.
     */
    private ObjectAnimator loadingAnimator;

    public WebPageView(Context context, BaseSite site)
    {
        super(context,site);
        this.context = context;
        pageSite = (CropSite) site;
        setBackgroundColor(0xffFFFFFF);
    }

    /**
     * Views are created in a fixed order: loadingIcon must be assigned before
     * setLoadingVisible(true), and url comes from SetData, so it is null if the shape key was
     * absent.
     */
    private void initViews()
    {
        shareHelper = new ShareManager(context);
        // The bar's height is 8 units scaled from a 1080-wide reference.
        FrameLayout.LayoutParams lp =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1080(8));
        final ProgressBar progressBar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.process_bar_states));
        progressBar.setMax(100);
        lp.gravity = Gravity.TOP;
        // On notched screens the bar is pushed down by the real status bar height so it is not
        // hidden under the notch.
        lp.topMargin += ShareData.m_HasNotch?ShareData.m_realStatusBarHeight:0;
        addView(progressBar, lp);

        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container = new RelativeLayout(context);
        container.setClickable(true);

        addView(container, lp);

        // Added after the container, so the back button sits above it in the frame and receives
        // touches first.
        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.ic_return);
        backButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLp.gravity = Gravity.LEFT | Gravity.TOP;
        // Top margin is 35 scaled units plus the status bar height when a notch is present,
        // matching the progress bar's offset.
        buttonLp.topMargin = ScreenScaleUtils.scaleByWidth1080(35) + (ShareData.m_HasNotch?ShareData.m_realStatusBarHeight:0);
        buttonLp.leftMargin = ScreenScaleUtils.scaleByWidth1080(32);
        backButton.setLayoutParams(buttonLp);
        addView(backButton);


        RelativeLayout.LayoutParams errorLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        errorLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(context);

        imgLP.gravity = Gravity.CENTER_HORIZONTAL;
        image.setImageResource(R.drawable.ic_loadfail);
        errorLayout.addView(image, imgLP);

        TextView failText = new TextView(context);
        LinearLayout.LayoutParams failTextLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        failTextLP.gravity = Gravity.CENTER_HORIZONTAL;
        failTextLP.topMargin = ScreenScaleUtils.scaleByWidth1080(58);
        failTextLP.bottomMargin = ScreenScaleUtils.scaleByWidth1080(106);
        failText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        failText.setTextColor(ThemeColors.getMidGray());
        failText.setText(getResources().getString(R.string.loading_fail));
        errorLayout.addView(failText,failTextLP);

        reloadText = new TextView(context);
        LinearLayout.LayoutParams reloadTextLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        reloadTextLP.gravity = Gravity.CENTER_HORIZONTAL;
        reloadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        reloadText.setTextColor(getResources().getColor(R.color.camera_21_main_color));
        reloadText.setText(getResources().getString(R.string.loading_again));
        reloadText.setOnTouchListener(clickListener);
        errorLayout.addView(reloadText,reloadTextLP);
        // Stays hidden until an error callback or reload changes it.
        errorLayout.setVisibility(GONE);
        container.addView(errorLayout, errorLP);


        RelativeLayout.LayoutParams loadingLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingIcon = new ImageView(getContext());
        loadingIcon.setImageResource(R.drawable.ic_circle_loading_push);
        container.addView(loadingIcon, loadingLP);
        loadingIcon.setVisibility(GONE);
        // The spinner runs from the start of the first load until progress reaches 100 or an error
        // arrives.
        setLoadingVisible(true);

        webView = new WebView(context);
        // Kept hidden while loading so a partly rendered page is never shown.
        webView.setVisibility(GONE);
        WebSettings ws = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Use the network when available, otherwise fall back to cached content
        if (MediaUtils.NetworkUtils.isAnyNetworkConnected(getContext())) {
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        // 1024 * 1024 * 40 is 41,943,040 bytes, a 40 MiB application cache limit.
        ws.setAppCacheMaxSize(1024*1024*40);
        ws.setUseWideViewPort(false);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setGeolocationEnabled(true);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public void onProgressChanged(WebView paramWebView,
                                          int progress)
            {
                // Progress runs from 0 to 100; only 100 triggers the hide-and-reveal path.
                progressBar.setProgress(progress);
                if (progress == 100)
                {
                    progressBar.setVisibility(View.GONE);
                    if (webView != null) {
                        // Set to INVISIBLE first, so the page stays hidden during the reveal delay
                        // and also stays hidden when showPage is false.
                        webView.setVisibility(View.INVISIBLE);
                    }
                    if(showPage) {
                        setLoadingVisible(false);
                        errorLayout.setVisibility(View.GONE);
                        if (webView != null) {
                            // Reveal the page a moment after loading finishes
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again inside the delayed task because onClose may
                                    // have destroyed the WebView and set it to null during the 500
                                    // ms wait.
                                    if (webView != null)
                                        webView.setVisibility(View.VISIBLE);
                                }
                            }, 500);
                        }
                    }
                }
                else
                {
                    // A later load, such as a reload, brings the bar back after it was hidden at
                    // 100.
                    if (progressBar.getVisibility() == GONE)
                        progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(paramWebView, progress);
            }

        });
        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onLoadResource(WebView paramWebView,
                                       String paramString)
            {
                super.onLoadResource(paramWebView, paramString);
            }

            @Override
            public void onPageFinished(WebView paramWebView,
                                       String paramString)
            {
                super.onPageFinished(paramWebView, paramString);
                // Passes the page's HTML to the JavaScript bridge object
                paramWebView.loadUrl("javascript:window.java_obj.getSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onPageStarted(WebView paramWebView,
                                      String paramString, Bitmap paramBitmap)
            {
                super.onPageStarted(paramWebView, paramString, paramBitmap);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and later, the WebResourceRequest overload below handles errors, and
                // its super call routes main-frame errors back here, so returning avoids handling
                // the same error twice.
                if(Build.VERSION.SDK_INT >= 23)return;
                if(webView != null)
                    webView.setVisibility(View.GONE);
                setLoadingVisible(false);
                errorLayout.setVisibility(View.VISIBLE);
                // Clearing showPage stops a later progress of 100 from hiding the error panel and
                // revealing the page.
                showPage = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                return super.shouldOverrideUrlLoading(view, request);
            }



            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document shows the error panel; failed subresources
                // such as images are ignored.
                if(request.isForMainFrame()) {
                    if(webView != null)
                        webView.setVisibility(View.GONE);
                    setLoadingVisible(false);
                    errorLayout.setVisibility(View.VISIBLE);
                    showPage = false;
                }
            }
        });

        RelativeLayout.LayoutParams webLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(webView, webLp);
    }

    @Override
    protected void onSlideComplete()
    {
        onBack();
    }

    @Override
    public void SetData(HashMap<String,Object> hashMap)
    {
        // The key is matched exactly as spelled; without it url is never set before initViews
        // loads it.
        if(hashMap.containsKey("key_fasesShape")){
            this.shapeParam = (String)hashMap.get("key_fasesShape");
            // Unrecognised types give an empty string, which is then loaded as the address.
            url = getPageUrl(shapeParam);
        }

        initViews();
    }

    // Feature page for the given shape type; debug builds use the test hosts
    public static String getPageUrl(String type)
    {
        if(AppPreferences.isDebug(MyApplication.getInstance())){
            if(type.equals("增高")) {
                return AppUserMode.female == SettingStorage.getAppUserMode() ? "http://tw.feature-site.example/camera21_beta/wap/public/index.php?r=Softtext/Feature&key=newTaller" : "https://tw.feature-site.example/beauty/app/wap/camhomme/beta/public/index.php?r=softtext/Feature&key=taller";
            }
        }else {
            if(type.equals("增高")) {
                return AppUserMode.female == SettingStorage.getAppUserMode() ? "http://wap-21.feature-site.example/index.php?r=Softtext/Feature&key=newTaller" : "https://ch.feature-site.example/?r=softtext/feature&key=taller";
            }
        }
        return "";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {

        return super.dispatchTouchEvent(ev);

    }


    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
    {
        // Result codes are forwarded to the share helper before the base class sees them.
        shareHelper.handleActivityResult(requestCode, resultCode, data);
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    @Override
    public void onBack()
    {
        // Back reopens the crop site with no parameters, which is the same action as the back
        // button.
        pageSite.open(context,null);
    }


    @Override
    public void onClose()
    {
        super.onClose();
        // The teardown order detaches the WebView from the container, clears its content with an
        // empty document, drops the chrome client so no more progress callbacks reach this page,
        // then destroys it.
        container.removeView(webView);
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.setWebChromeClient(null);
        webView.destroy();
        // Setting the field to null is what the null checks in the callbacks and the delayed
        // reveal rely on after close.
        webView = null;
        if(shareHelper != null){
            // Released once and set to null, so a second close skips it.
            shareHelper.release();
            shareHelper = null;
        }
    }

    private ImageView backButton;

    private TouchScaleListener clickListener = new TouchScaleListener()
    {
        @Override
        public void onRelease(View v, MotionEvent event)
        {
            // References are compared to tell the back button from the reload text, since both
            // share this listener.
            if(v == backButton){
                pageSite.open(context,null);
            }else if(v == reloadText) {
                // showPage must be set again before reloading; otherwise a successful retry would
                // reach 100 without revealing the page.
                showPage = true;
                if (webView != null) {
                    webView.loadUrl(url);
                    // The error panel is hidden and the spinner restarted only when the WebView
                    // still exists, so nothing changes after close.
                    setLoadingVisible(true);
                    errorLayout.setVisibility(GONE);
                }
            }
        }

        @Override
        public void onPress(View v, MotionEvent event)
        {

        }

        @Override
        public void onMove(View v, MotionEvent event)
        {

        }

        @Override
        public void onReleaseOutside(View v, MotionEvent event)
        {

        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (blockTouch) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setLoadingVisible(Boolean visible) {
        // Showing while the animator already exists reuses it and calls start again, which
        // restarts the turn from 0.
        if(visible){
            if(loadingAnimator == null)
                loadingAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
            loadingIcon.setVisibility(VISIBLE);
            // INFINITE repeats forever: one full turn every 500 ms until hidden.
            loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            loadingAnimator.setDuration(500);
            loadingAnimator.start();
        }else{
            // The property animator is not a view animation, so cancelling it below is what stops
            // the spin; rotation is reset to 0 so the next show starts upright.
            loadingIcon.clearAnimation();
            loadingIcon.setRotation(0);
            loadingIcon.setVisibility(GONE);
            if(loadingAnimator != null) {
                loadingAnimator.cancel();
                loadingAnimator = null;
            }
        }
    }
}
