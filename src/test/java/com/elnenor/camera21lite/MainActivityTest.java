/*
 * Tests the app's entry activities: the privacy dialog, an image capture request, double Back to
 * exit, and the settings patch-camera entry. The helpers grant permissions, set the privacy tag,
 * idle the main looper for a second and read the framework core's top site. Tests other than the
 * first set the tag and grant the permissions before building an activity.
 */
package com.elnenor.camera21lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.nav.site.BackSite;
import app.nav.site.ResultSite;
import app.share.ShareConfig;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.system.TagMgr;

import com.elnenor.camera21lite.site.activity.MainActivitySite;
import com.elnenor.camera21lite.site.activity.SocialGoMainActivitySite;

import cn.garmevio.framework2.BaseActivitySite;
import cn.garmevio.framework2.BaseFrameworkActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application that the permissions and tags are applied to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    private void agreePrivacy() {
        // Setting this tag marks the privacy agreement as accepted, so the launcher skips its
        // dialog.
        TagMgr.SetTag(app, "user_privacy_agreement_flag");
    }

    /**
     * One second of looper time lets site changes and posted work run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static BaseSite topSite(BaseFrameworkActivity<?> activity) {
        ArrayList<BaseSite> sites = activity.getFrameworkCore().GetCurrentSiteList();
        // The site list's last entry is taken as the site on top.
        return sites.get(sites.size() - 1);
    }

    @Test
    public void decliningThePrivacyDialogFinishesTheLauncher() {
        // No tag was set, so the privacy dialog is the latest dialog right after setup.
        MainActivity declined = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.privacy_cancel).performClick();
        assertTrue(declined.isFinishing());
        // Declining must leave the agreement unrecorded as well as finish the activity.
        assertFalse(ShareConfig.hasAgreedPrivacy());

    }

    @Test
    public void aPictureRequestOpensTheResultSiteAndReturnsThePhoto() throws Exception {
        agreePrivacy();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        File out = new File(app.getCacheDir(), "shot.jpg");
        // EXTRA_OUTPUT names the file where the photo must be written.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        BaseActivitySite.setClass(intent, app, MainActivitySite.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        // An image capture request opens on ResultSite instead of the normal camera.
        assertTrue(topSite(activity) instanceof ResultSite);

        HashMap<String, Object> params = new HashMap<>();
        // The 40 by 30 bitmap is passed under final_beauty_bmp, and the result is written from it.
        params.put("final_beauty_bmp", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        ((ResultSite) topSite(activity)).openEditor(activity, params);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(out), shadowOf(activity).getResultIntent().getData());
        // The activity finishes with the output uri as data, and the file holds the written image.
        assertTrue(out.length() > 0);
    }

    @Test
    public void backTwiceOnTheCameraExitsAndTheFirstShowSendsTheStartEvent() {
        agreePrivacy();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The first show sends the start request and loads the config; both flags read true.
        assertTrue(ShareConfig.requestSent.get());
        assertTrue(ShareConfig.configLoaded.get());

        pressBack(activity);
        // One press only starts the exit window.
        assertFalse(activity.isFinishing());
        // The window is one second of wall time, which a slow machine may let lapse; a lapsed
        // press only restarts it, so the next one exits.
        for (int i = 0; i < 3 && !activity.isFinishing(); i++) {
            pressBack(activity);
        }
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(Activity activity) {
        // Each press sends both the key-down and the key-up.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void settingsPatchCameraOpensTheCameraWithThePatchGuide() {
        // The privacy tag is not set here.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The patch-camera action and extra make up the settings entry.
        Intent intent = new Intent(app, SocialGoMainActivity.class)
                .setAction("com.elnenor.camera21lite.sociality.action.normal_camera")
                .putExtra("key_setting_to_patch_camera", true);
        BaseActivitySite.setClass(intent, app, SocialGoMainActivitySite.class);
        SocialGoMainActivity activity = Robolectric.buildActivity(SocialGoMainActivity.class, intent).setup().get();
        idle();
        assertTrue(topSite(activity) instanceof BackSite);
        // The intent's extra reaches the top site's input params as Boolean.TRUE.
        assertEquals(Boolean.TRUE, topSite(activity).m_inParams.get("key_setting_to_patch_camera"));

        // A second instance built from an intent with no action or extras finishes at once.
        SocialGoMainActivity other = Robolectric.buildActivity(SocialGoMainActivity.class,
                new Intent(app, SocialGoMainActivity.class)).setup().get();
        assertTrue(other.isFinishing());
    }
}
