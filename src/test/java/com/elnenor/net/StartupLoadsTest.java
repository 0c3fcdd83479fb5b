/*
 * Runs start-up loaders against the local StubServer that ShopTestEnv starts, and checks what each
 * loader stores or hands back. Background loaders are waited for with ShopTestEnv.await, which
 * also runs the main looper so that callbacks posted to it arrive. Before each test, storage is
 * granted and the hosts are pointed at the server.
 */
package com.elnenor.net;

import com.elnenor.framework.MyApplication;
import static com.elnenor.resource.ShopTestEnv.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.share.ShareConfig;

import cn.garmevio.system.TagMgr;

import com.elnenor.resource.FilterRedDotMgr;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ShopTestEnv;
import com.elnenor.resource.UpdateSwitchRes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Job: the start-up loads from the app's servers (the stand-in): switches, red dot, config, update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class StartupLoadsTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ShopTestEnv.grantStorage();
        ShopTestEnv.server();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void switchesArriveFromTheServer() throws Exception {
        List<ArrayList<UpdateSwitchRes>> got = new ArrayList<>();
        // Every callback is kept. The wait looks only at the latest list and needs it to be
        // non-null and hold two switches.
        new UpdateSwitchMaster().load(ctx, got::add);
        await(() -> !got.isEmpty() && got.get(got.size() - 1) != null && got.get(got.size() - 1).size() == 2);

        // The first entry of the latest list is the one checked: title, art ids 101 and 102, and
        // unlock set.
        UpdateSwitchRes sidebar = got.get(got.size() - 1).get(0);
        assertEquals("Themes", sidebar.title);
        assertArrayEquals(new int[]{101, 102}, sidebar.art_ids);
        assertTrue(sidebar.unlock);
    }

    @Test
    public void redDotIsSetWhenTheServerListDiffersFromTheSavedOne() throws Exception {
        // No list saved by an earlier run.
        File saved = new File(ResourceManager.getInstance().fontDir, "sticker_red_dot.xxxx");
        // With the saved list deleted, nothing earlier exists to compare with. The tag is reset to
        // 0 so that only this load can turn it to 1.
        saved.delete();
        TagMgr.SetTagValue(ctx, "camera_has_new_filter", "0");
        FilterRedDotMgr.getInstance().startLoad(ctx);
        // The server's list is saved as the baseline of the next check (the loader may write it
        // just after it sets the tag).
        await(() -> "1".equals(TagMgr.GetTagValue(ctx, "camera_has_new_filter")) && saved.isFile());
        assertEquals("1", TagMgr.GetTagValue(ctx, "camera_has_new_filter"));
        assertTrue(saved.isFile());
    }

    @Test
    public void appConfigSavesTheFaceSdkExpiryAndShareTexts() {
        // The expected string is the value the server's config holds. The share title is checked
        // after the same call.
        SeeSdkUpdater.saveOutOfDateTag(ctx);
        assertEquals("4102444800", TagMgr.GetTagValue(ctx, "ULSeeSdkOutOfDate"));
        assertEquals("21 Cam", ShareConfig.weixinTitle);
    }

    @Test
    public void updateCheckHandsTheOfferToTheHandler() throws Exception {
        UpdateAppInfo[] info = new UpdateAppInfo[1];
        // The result is handed back through a Handler on the main looper, so it only arrives while
        // await idles that looper.
        SeeSdkUpdater.fetchUpdateInfo(ctx, new Handler(Looper.getMainLooper()), r -> info[0] = r);
        await(() -> info[0] != null);
        // Update type 1 and version 9.9.9 are what the server answers with.
        assertEquals(1, info[0].getData().getRetData().getUpdateType());
        assertEquals("9.9.9", info[0].getData().getRetData().getVersion().getVal());
    }
}
