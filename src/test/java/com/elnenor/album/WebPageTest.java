package com.elnenor.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnenor.album.sites.ListSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.HashMap;

/**
 * The in-app web page (job 10): ListSite's page loads the url it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void loadsTheGivenUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebPage page = (WebPage) new ListSite().MakePage(activity);
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_show_url", "file:///android_asset/agreement.html");
        page.SetData(params);

        WebView webView = findWebView(page);
        assertNotNull(webView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("file:///android_asset/agreement.html", Shadows.shadowOf(webView).getLastLoadedUrl());
    }
}
