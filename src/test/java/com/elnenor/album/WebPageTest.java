/*
 * Opens the user agreement from the camera head bar's settings and closes it in two ways. One
 * helper taps the agreement entry and checks the loaded url. The test checks that the web view
 * client sends an external-browser link out unchanged. It then checks that the page's back button
 * and the Back key each remove the web page and leave the settings page on top.
 */
package com.elnenor.album;

import static com.elnenor.album.LaunchedApp.back;
import static com.elnenor.album.LaunchedApp.launch;
import static com.elnenor.album.LaunchedApp.text;
import static com.elnenor.album.LaunchedApp.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.R;
import com.elnenor.setting.CameraSettingPage;

import app.share.ShareConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user agreement opened from the camera head bar's Settings row: the web page loads its url,
 * hands a link of the external-browser scheme to the browser as written, and its back button and
 * the Back key each close it onto the settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Expects the settings page on top. Half a second of idling lets the page open, and the
     * WebView must have loaded the agreement url.
     */
    private static void openAgreement(MainActivity activity) {
        top(activity).findViewById(R.id.user_agreement).performClick();
        LaunchedApp.idle(500);
        WebPage page = (WebPage) top(activity);
        assertEquals(ShareConfig.agreementUrl, shadowOf(LaunchedApp.find(page, WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void theAgreementFromTheHeadBarSettingsClosesOnBack() throws Exception {
        MainActivity activity = launch();
        LaunchedApp.tap(top(activity).findViewById(R.id.head_set_basic));
        ((View) text(top(activity), activity.getString(R.string.camera_setting)).getParent().getParent()).performClick();
        LaunchedApp.idle(500);
        assertTrue(top(activity) instanceof CameraSettingPage);

        openAgreement(activity);
        WebView web = LaunchedApp.find(top(activity), WebView.class);
        // The client returns true, which means it handles the link itself rather than loading it
        // in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "userOtherBrowser://url=https://Example.com/Pay?Id=AbC"));
        // The text after "url=" goes out as the intent's data, with its mixed case kept.
        assertEquals("https://Example.com/Pay?Id=AbC", shadowOf(activity).getNextStartedActivity().getDataString());
        LaunchedApp.tap(top(activity).findViewById(R.id.ic_back));
        assertTrue(top(activity) instanceof CameraSettingPage);
        // After closing, no WebPage is left anywhere in the window's views.
        assertNull(LaunchedApp.find(activity.getWindow().getDecorView(), WebPage.class));

        // The agreement is opened a second time so the Back key can be checked on a fresh page.
        openAgreement(activity);
        back(activity);
        assertTrue(top(activity) instanceof CameraSettingPage);
        assertNull(LaunchedApp.find(activity.getWindow().getDecorView(), WebPage.class));
    }
}
